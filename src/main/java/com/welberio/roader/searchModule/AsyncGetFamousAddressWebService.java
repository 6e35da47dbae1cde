/*
 * Callback that hands a finished famous-address lookup to its caller.
 */
package com.welberio.roader.searchModule;

import com.welberio.roader.entities.FamousAddressListEntity;

public interface AsyncGetFamousAddressWebService {
    void onProcessFinish(FamousAddressListEntity famousAddressListEntity);
}
