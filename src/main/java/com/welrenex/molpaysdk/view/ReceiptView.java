/*
 * Receipt screen that CashPresenter fills from the payment Bundle and hands the result Intent.
 */
package com.welrenex.molpaysdk.view;

import android.content.Intent;
import android.os.Bundle;

/**
 * A cash payment's receipt.
 */
public interface ReceiptView extends LoadDataView {
    void renderReceiptInfo(Bundle args);

    void closeAlert();

    void returnResults(Intent data);
}
