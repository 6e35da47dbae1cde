/*
 * Single-method callback interface that takes one ListOfMealEntity as its output.
 */
package com.welberio.roader.kitchenService;

import com.welberio.roader.entities.ListOfMealEntity;

public interface AsyncListOfMealWebService {
    void onProcessFinish(ListOfMealEntity output);
}
