package com.welrenex.molpaysdk.view;

import android.os.Bundle;

import com.welrenex.molpaysdk.component.Item;

import java.util.List;

/**
 * The card form for a card with no stored token.
 */
public interface CCNoTokenView extends LoadDataView {
    void renderPaymentInfo(Bundle args, List<Item> monthsOfYear, List<Item> futureYears);

    void viewCountries(Bundle args);

    void viewBanks(Bundle args);

    void proceed(Bundle args);
}
