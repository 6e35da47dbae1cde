/*
 * Single-method callback interface that takes one ListOfKitchenEntity as its output.
 */
package com.welberio.roader.kitchenService;

import com.welberio.roader.entities.ListOfKitchenEntity;

public interface AsyncListOfKitchenWebService {
    void onProcessFinish(ListOfKitchenEntity output);
}
