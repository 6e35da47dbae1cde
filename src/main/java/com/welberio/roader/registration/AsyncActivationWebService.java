/*
 * Callback through which ActivationWebService delivers the parsed activation reply, or null on
 * failure.
 */
package com.welberio.roader.registration;

import com.welberio.roader.entities.ActivationEntity;

public interface AsyncActivationWebService {
    void onProcessFinish(ActivationEntity activationEntity);
}
