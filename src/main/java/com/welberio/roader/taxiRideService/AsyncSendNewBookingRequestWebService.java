/*
 * Callback through which a finished new booking request hands over its result.
 */
package com.welberio.roader.taxiRideService;

import com.welberio.roader.entities.NewBookingEntity;

public interface AsyncSendNewBookingRequestWebService {
    void onProcessFinish(NewBookingEntity newBookingEntity);
}
