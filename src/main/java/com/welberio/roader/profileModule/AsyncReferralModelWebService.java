/*
 * Callback interface delivering a parsed ReferralModelEntity to its implementer.
 */
package com.welberio.roader.profileModule;

import com.welberio.roader.entities.ReferralModelEntity;

public interface AsyncReferralModelWebService {
    void onProcessFinish(ReferralModelEntity output);
}
