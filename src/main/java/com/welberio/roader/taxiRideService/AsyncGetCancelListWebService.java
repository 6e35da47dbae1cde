/*
 * Callback through which a finished cancel-reason list request hands over its result.
 */
package com.welberio.roader.taxiRideService;

import com.welberio.roader.entities.CancelListEntity;

public interface AsyncGetCancelListWebService {
    void onProcessFinish(CancelListEntity cancelListEntity);
}
