/*
 * Callback that InsertNewOrderWebService invokes with the parsed entity or null.
 */
package com.welberio.roader.kitchenService;

import com.welberio.roader.entities.NormalResponseEntity;

public interface AsyncInsertNewOrderWebService {
    void onProcessFinish(NormalResponseEntity output);
}
