package com.welrenex.molpaysdk.view.generator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welrenex.molpaysdk.AndroidUtilities;
import com.welrenex.molpaysdk.component.CustomEditText;
import com.welrenex.molpaysdk.view.ViewUtilities;

/**
 * Builds a searchable list in code: a search field whose right drawable clears it, the list, and
 * the retry and progress layers.
 */
public class ListView {

    public CustomEditText etSearch;
    public android.widget.ListView listView;
    public RelativeLayout rlRetry;
    public Button btnRetry;
    public RelativeLayout rlProgress;

    public View generateListView(Context context) {
        FrameLayout root = new FrameLayout(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        root.addView(column);

        etSearch = new CustomEditText(context);
        etSearch.setHint("Search");
        etSearch.setSingleLine(true);
        etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_close_clear_cancel, 0);
        column.addView(etSearch);
        listView = new android.widget.ListView(context);
        column.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(400)));

        rlRetry = new RelativeLayout(context);
        rlRetry.setVisibility(View.GONE);
        btnRetry = new Button(context);
        btnRetry.setText("Retry");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlRetry.addView(btnRetry, params);
        root.addView(rlRetry, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        rlProgress = ViewUtilities.getProgressLayout(context);
        rlProgress.setVisibility(View.GONE);
        root.addView(rlProgress);
        return root;
    }
}
