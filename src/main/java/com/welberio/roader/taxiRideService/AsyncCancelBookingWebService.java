/*
 * Callback that receives a cancel-booking response, or null, when the request finishes.
 */
package com.welberio.roader.taxiRideService;

import com.welberio.roader.entities.NormalResponseEntity;

public interface AsyncCancelBookingWebService {
    void onProcessFinish(NormalResponseEntity normalResponseEntity);
}
