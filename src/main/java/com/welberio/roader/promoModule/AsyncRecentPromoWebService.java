/*
 * Callback through which RecentPromoWebService hands over the parsed recent promo list, or null
 * when the call or parsing fails.
 */
package com.welberio.roader.promoModule;

import com.welberio.roader.entities.PromoListEntity;

public interface AsyncRecentPromoWebService {
    void onProcessFinish(PromoListEntity promoListEntity);
}
