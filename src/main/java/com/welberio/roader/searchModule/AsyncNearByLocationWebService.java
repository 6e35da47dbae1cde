/*
 * Callback that hands a finished nearby-location lookup to its caller.
 */
package com.welberio.roader.searchModule;

import com.welberio.roader.entities.NearByLocationAddListEntity;

public interface AsyncNearByLocationWebService {
    void onProcessFinish(NearByLocationAddListEntity nearByLocationAddressEntity);
}
