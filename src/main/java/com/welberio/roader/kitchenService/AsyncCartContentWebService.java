/*
 * Callback that CartContentWebService invokes with the parsed entity or null.
 */
package com.welberio.roader.kitchenService;

import com.welberio.roader.entities.CartContentEntity;

public interface AsyncCartContentWebService {
    void onProcessFinish(CartContentEntity output);
}
