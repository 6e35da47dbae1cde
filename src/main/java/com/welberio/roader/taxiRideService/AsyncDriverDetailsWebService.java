/*
 * Callback through which a finished driver details lookup hands over its result.
 */
package com.welberio.roader.taxiRideService;

import com.welberio.roader.entities.DriverDetailsEntity;

public interface AsyncDriverDetailsWebService {
    void onProcessFinish(DriverDetailsEntity driverDetailsEntity);
}
