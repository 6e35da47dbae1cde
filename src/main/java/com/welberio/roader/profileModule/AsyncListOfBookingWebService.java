/*
 * Callback through which ListOfBookingWebService delivers its parsed response.
 */
package com.welberio.roader.profileModule;

import com.welberio.roader.entities.ListOfBookingEntity;

public interface AsyncListOfBookingWebService {
    void onProcessFinish(ListOfBookingEntity output);
}
