package com.welrenex.molpaysdk.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrenex.molpaysdk.AndroidUtilities;

/**
 * Progress views and receipt parts for the screens built in code.
 */
public class ViewUtilities {

    /** A full-size layer with a spinner in its middle; it takes the touches while shown. */
    public static RelativeLayout getProgressLayout(Context context) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setClickable(true);
        ProgressBar spinner = new ProgressBar(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(spinner, params);
        return layout;
    }

    /** A thin bar along the top, for progress 0 to 100. */
    public static ProgressBar getHorizontalProgressLayout(Context context) {
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        bar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return bar;
    }

    /** A padded, scrolling column added to the root, for a receipt's rows. */
    public static LinearLayout addReceiptColumn(FrameLayout root) {
        ScrollView scroll = new ScrollView(root.getContext());
        root.addView(scroll);
        LinearLayout receipt = new LinearLayout(root.getContext());
        receipt.setOrientation(LinearLayout.VERTICAL);
        receipt.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16));
        scroll.addView(receipt);
        return receipt;
    }

    /** A label and, under it, the larger text that shows its value; returns the value's view. */
    public static TextView addRow(LinearLayout parent, String label) {
        TextView title = new TextView(parent.getContext());
        title.setText(label);
        parent.addView(title);
        TextView value = new TextView(parent.getContext());
        value.setTextSize(18);
        parent.addView(value);
        return value;
    }

    /** A plain text line added to the parent. */
    public static TextView addText(LinearLayout parent) {
        TextView text = new TextView(parent.getContext());
        parent.addView(text);
        return text;
    }

    /** The hidden progress layer over a receipt. */
    public static RelativeLayout addReceiptProgress(FrameLayout root) {
        RelativeLayout progress = getProgressLayout(root.getContext());
        progress.setBackgroundColor(AndroidUtilities.getColor(AndroidUtilities.Colors.GREY_DARK));
        progress.setVisibility(View.GONE);
        root.addView(progress);
        return progress;
    }
}
