/*
 * Callback that CheckPromoCodeWebService invokes with the parsed entity or null.
 */
package com.welberio.roader.kitchenService;

import com.welberio.roader.entities.PromoCodeEntity;

public interface AsyncCheckPromoCodeWebService {
    void onProcessFinish(PromoCodeEntity output);
}
