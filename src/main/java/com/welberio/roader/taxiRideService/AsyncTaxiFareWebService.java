/*
 * Callback through which a finished taxi fare request hands over its result.
 */
package com.welberio.roader.taxiRideService;

import com.welberio.roader.entities.TaxiFareEntity;

public interface AsyncTaxiFareWebService {
    void onProcessFinish(TaxiFareEntity taxiFareEntity);
}
