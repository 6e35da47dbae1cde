/*
 * Callback through which EditProfileWebService delivers its parsed response.
 */
package com.welberio.roader.profileModule;

import com.welberio.roader.entities.NormalResponseEntity;

public interface AsyncEditProfileWebService {
    void onProcessFinish(NormalResponseEntity output);
}
