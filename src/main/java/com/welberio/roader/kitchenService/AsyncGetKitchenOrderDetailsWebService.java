/*
 * Callback that GetKitchenOrderDetailsWebService invokes with the parsed entity or null.
 */
package com.welberio.roader.kitchenService;

import com.welberio.roader.entities.OrderKitchenDetailsEntity;

public interface AsyncGetKitchenOrderDetailsWebService {
    void onProcessFinish(OrderKitchenDetailsEntity output);
}
