/*
 * Callback through which PopupPromoWebService hands over the parsed popup promo details, or null
 * when the call or parsing fails.
 */
package com.welberio.roader.promoModule;

import com.welberio.roader.entities.PopupPromoDetailsEntity;

public interface AsyncPopupPromoWebService {
    void processFinish(PopupPromoDetailsEntity popupPromoDetailsEntity);
}
