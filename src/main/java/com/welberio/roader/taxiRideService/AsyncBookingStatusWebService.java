/*
 * Callback that receives a parsed booking status, or null, when a status request finishes.
 */
package com.welberio.roader.taxiRideService;

import com.welberio.roader.entities.BookingStatusEntity;

public interface AsyncBookingStatusWebService {
    void onProcessFinish(BookingStatusEntity bookingStatusEntity);
}
