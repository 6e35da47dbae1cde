package com.welrenex.molpaysdk.view.generator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrenex.molpaysdk.AndroidUtilities;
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
        ScrollView scroll = new ScrollView(context);
        root.addView(scroll);
        LinearLayout receipt = new LinearLayout(context);
        receipt.setOrientation(LinearLayout.VERTICAL);
        receipt.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16));
        scroll.addView(receipt);

        tvTransactionId = addRow(receipt, "Transaction ID");
        tvSecond = new TextView(context);
        receipt.addView(tvSecond);
        tvVirtualAccount = new TextView(context);
        tvVirtualAccount.setTextSize(18);
        receipt.addView(tvVirtualAccount);
        tvAmount = addRow(receipt, "Amount");
        tvDescription = new TextView(context);
        receipt.addView(tvDescription);
        tvPayBefore = new TextView(context);
        receipt.addView(tvPayBefore);

        rlProgress = ViewUtilities.getProgressLayout(context);
        rlProgress.setBackgroundColor(AndroidUtilities.getColor(AndroidUtilities.Colors.GREY_DARK));
        rlProgress.setVisibility(View.GONE);
        root.addView(rlProgress);
        return root;
    }

    private static TextView addRow(LinearLayout parent, String label) {
        TextView title = new TextView(parent.getContext());
        title.setText(label);
        parent.addView(title);
        TextView value = new TextView(parent.getContext());
        value.setTextSize(18);
        parent.addView(value);
        return value;
    }
}
