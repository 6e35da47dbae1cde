package com.welrenex.molpaysdk.view.generator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenex.molpaysdk.view.ViewUtilities;

/**
 * Builds the ePay receipt in code: transaction id, amount, description and the pay-before note.
 */
public class EPayView {

    public TextView tvTransactionId;
    public TextView tvAmount;
    public TextView tvDescription;
    public TextView tvPayBefore;
    public RelativeLayout rlProgress;

    public View generateEPayView(Context context) {
        FrameLayout root = new FrameLayout(context);
        LinearLayout receipt = ViewUtilities.addReceiptColumn(root);

        tvTransactionId = ViewUtilities.addRow(receipt, "Transaction ID");
        tvAmount = ViewUtilities.addRow(receipt, "Amount");
        tvDescription = ViewUtilities.addText(receipt);
        tvPayBefore = ViewUtilities.addText(receipt);

        rlProgress = ViewUtilities.addReceiptProgress(root);
        return root;
    }
}
