package com.welrenex.molpaysdk.view.generator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrenex.molpaysdk.AndroidUtilities;
import com.welrenex.molpaysdk.view.ViewUtilities;

/**
 * Builds the 7-Eleven receipt in code: verification code and transaction id, each with its
 * barcode, the amount, the description and the pay-before note.
 */
public class SevenElevenView {

    public TextView tvVerificationCode;
    public ImageView ivVerificationBarcode;
    public TextView tvTransactionId;
    public ImageView ivTransactionBarcode;
    public TextView tvAmount;
    public TextView tvDescription;
    public TextView tvPayBefore;
    public RelativeLayout rlProgress;

    public View generateSevenElevenView(Context context) {
        FrameLayout root = new FrameLayout(context);
        ScrollView scroll = new ScrollView(context);
        root.addView(scroll);
        LinearLayout receipt = new LinearLayout(context);
        receipt.setOrientation(LinearLayout.VERTICAL);
        receipt.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16));
        scroll.addView(receipt);

        tvVerificationCode = addRow(receipt, "Verification code");
        ivVerificationBarcode = new ImageView(context);
        receipt.addView(ivVerificationBarcode, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(90)));
        tvTransactionId = addRow(receipt, "Transaction ID");
        ivTransactionBarcode = new ImageView(context);
        receipt.addView(ivTransactionBarcode, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(90)));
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
