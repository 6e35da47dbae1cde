package com.welrenex.molpaysdk.view.fragment;

import android.os.Bundle;

/**
 * Holds the card screens' listener. The screen for stored card tokens itself is not among the SDK's
 * files; the card form here is CreditCardNoTokenFragment.
 */
public class CreditCardFragment {

    public interface CCViewListener {
        void onPayClicked(Bundle args);
    }
}
