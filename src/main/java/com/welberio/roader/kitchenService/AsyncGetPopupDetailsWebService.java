/*
 * Callback that GetPopupDetailsWebService invokes with the parsed entity or null.
 */
package com.welberio.roader.kitchenService;

import com.welberio.roader.entities.PopupEntity;

public interface AsyncGetPopupDetailsWebService {
    void onProcessFinish(PopupEntity output);
}
