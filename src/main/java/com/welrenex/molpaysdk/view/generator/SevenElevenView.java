/*
 * Lays out a payment receipt entirely in code and exposes its views as public fields, so the
 * caller can fill them once the layout is built. generateSevenElevenView creates a FrameLayout
 * root and adds a receipt column to it. It stacks labelled rows in the column, with a full-width
 * image under each of the first two, then adds a progress view to the root and returns the root.
 */
package com.welrenex.molpaysdk.view.generator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenex.molpaysdk.AndroidUtilities;
import com.welrenex.molpaysdk.view.ViewUtilities;

/**
 * Builds the 7-Eleven receipt in code: verification code and transaction id, each with its
 * barcode, the amount, the description and the pay-before note.
 */
public class SevenElevenView {

    /**
     * Each field stays null until generateSevenElevenView runs, and every call replaces them with
     * the views of the new layout.
     */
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
        LinearLayout receipt = ViewUtilities.addReceiptColumn(root);

        tvVerificationCode = ViewUtilities.addRow(receipt, "Verification code");
        ivVerificationBarcode = new ImageView(context);
        // The image gets full width and a fixed height of AndroidUtilities.dp(90), so its row
        // keeps that height before any picture is set.
        receipt.addView(ivVerificationBarcode, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(90)));
        tvTransactionId = ViewUtilities.addRow(receipt, "Transaction ID");
        ivTransactionBarcode = new ImageView(context);
        receipt.addView(ivTransactionBarcode, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(90)));
        tvAmount = ViewUtilities.addRow(receipt, "Amount");
        tvDescription = ViewUtilities.addText(receipt);
        tvPayBefore = ViewUtilities.addText(receipt);

        // A FrameLayout draws later children over earlier ones, so a progress view added to the
        // root here sits above the receipt column.
        rlProgress = ViewUtilities.addReceiptProgress(root);
        return root;
    }
}
