/*
 * Renders the receipt from its argument Bundle on initialize, and on collectResult copies a fixed
 * set of mp_ keys into a new Intent that the ReceiptView returns. setView must come first.
 */
package com.welrenex.molpaysdk.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.welrenex.molpaysdk.view.ReceiptView;

/**
 * Shows a cash payment's receipt and, when it is closed, hands the payment's result back with the
 * same extras WebViewPresenter gives for the other channels.
 */
public class CashPresenter implements Presenter {

    private final Bundle args;
    private ReceiptView receiptView;

    public CashPresenter(Bundle args) {
        this.args = args;
    }

    public void setView(ReceiptView receiptView) {
        if (receiptView == null) {
            throw new NullPointerException("ReceiptView cannot be null");
        }
        this.receiptView = receiptView;
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
    }

    public void initialize() {
        receiptView.renderReceiptInfo(args);
    }

    public void collectResult() {
        Intent intent = new Intent();
        // The same eleven keys are always written, whatever the channel.
        for (String key : new String[]{"mp_transaction_id", "mp_order_ID", "mp_amount", "mp_status_code", "mp_channel",
                "mp_bill_name", "mp_bill_email", "mp_bill_mobile", "mp_bill_description", "mp_currency", "mp_error_desc"}) {
            // A key that is absent, or not held as a String, becomes a null extra rather than
            // being skipped.
            intent.putExtra(key, args.getString(key));
        }
        receiptView.returnResults(intent);
    }
}
