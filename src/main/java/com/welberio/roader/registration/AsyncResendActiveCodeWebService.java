/*
 * Callback through which ResendActivationCodeWebService delivers the server's reply, or null on
 * failure.
 */
package com.welberio.roader.registration;

import com.welberio.roader.entities.NormalResponseEntity;

public interface AsyncResendActiveCodeWebService {
    void onProcessFinish(NormalResponseEntity normalResponseEntity);
}
