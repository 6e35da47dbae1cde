package com.welrenex.molpaysdk.view.generator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenex.molpaysdk.view.ViewUtilities;

/**
 * Builds the Permata bank receipt in code: transaction id, the virtual account under the label the
 * gateway gives (tvSecond), the amount, the description and the pay-before note.
 */
public class PermataBankView {

    public TextView tvTransactionId;
    public TextView tvSecond;
    public TextView tvVirtualAccount;
    public TextView tvAmount;
    public TextView tvDescription;
    public TextView tvPayBefore;
    public RelativeLayout rlProgress;

    public View generatePermataBankView(Context context) {
        FrameLayout root = new FrameLayout(context);
        LinearLayout receipt = ViewUtilities.addReceiptColumn(root);

        tvTransactionId = ViewUtilities.addRow(receipt, "Transaction ID");
        tvSecond = ViewUtilities.addText(receipt);
        tvVirtualAccount = new TextView(context);
        tvVirtualAccount.setTextSize(18);
        receipt.addView(tvVirtualAccount);
        tvAmount = ViewUtilities.addRow(receipt, "Amount");
        tvDescription = ViewUtilities.addText(receipt);
        tvPayBefore = ViewUtilities.addText(receipt);

        rlProgress = ViewUtilities.addReceiptProgress(root);
        return root;
    }
}
