/*
 * Callback that ChangeOrderQtyWebService invokes with the parsed entity or null.
 */
package com.welberio.roader.kitchenService;

import com.welberio.roader.entities.ChangeMealQtyEntity;

public interface AsyncChangeOrderQtyWebService {
    void onProcessFinish(ChangeMealQtyEntity output);
}
