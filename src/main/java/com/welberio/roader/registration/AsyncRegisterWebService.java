/*
 * Callback through which RegisterWebService delivers the parsed registration reply, or null on
 * failure.
 */
package com.welberio.roader.registration;

import com.welberio.roader.entities.RegisterEntity;

public interface AsyncRegisterWebService {
    void onProcessFinish(RegisterEntity registerEntity);
}
