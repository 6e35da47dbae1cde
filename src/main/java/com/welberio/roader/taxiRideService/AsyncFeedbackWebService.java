/*
 * Callback through which a finished feedback request hands over its response.
 */
package com.welberio.roader.taxiRideService;

import com.welberio.roader.entities.NormalResponseEntity;

public interface AsyncFeedbackWebService {
    void onProcessFinish(NormalResponseEntity normalResponseEntity);
}
