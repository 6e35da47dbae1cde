/*
 * Callback through which StoreGcmWebService returns the server's reply to a token upload, or null
 * on failure.
 */
package com.welberio.roader.pushNotificationModule;

import com.welberio.roader.entities.NormalResponseEntity;

public interface AsyncStoreGcmWebService {
    void onProcessFinish(NormalResponseEntity normalResponseEntity);
}
