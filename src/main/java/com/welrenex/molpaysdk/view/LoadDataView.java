package com.welrenex.molpaysdk.view;

import android.content.Context;

/**
 * A screen that loads data: loading and retry states, errors, and its context.
 */
public interface LoadDataView {
    void showLoading();

    void hideLoading();

    void showRetry();

    void hideRetry();

    void showError(String title, String message);

    Context getContext();
}
