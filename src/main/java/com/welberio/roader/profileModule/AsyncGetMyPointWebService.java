/*
 * Callback through which GetMyPointWebService delivers its parsed response.
 */
package com.welberio.roader.profileModule;

import com.welberio.roader.entities.MyPointEntity;

public interface AsyncGetMyPointWebService {
    void onProcessFinish(MyPointEntity output);
}
