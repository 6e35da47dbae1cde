/*
 * Callback that Add2CartWebService invokes with the parsed entity or null.
 */
package com.welberio.roader.kitchenService;

import com.welberio.roader.entities.Add2CartEntity;

public interface AsyncAdd2CartWebService {
    void onProcessFinish(Add2CartEntity output);
}
