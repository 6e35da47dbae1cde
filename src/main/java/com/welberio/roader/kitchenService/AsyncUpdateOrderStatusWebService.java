/*
 * Single-method callback interface that takes one UpdateOrderStatusEntity as its output.
 */
package com.welberio.roader.kitchenService;

import com.welberio.roader.entities.UpdateOrderStatusEntity;

public interface AsyncUpdateOrderStatusWebService {
    void onProcessFinish(UpdateOrderStatusEntity output);
}
