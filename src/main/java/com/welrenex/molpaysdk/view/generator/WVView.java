/*
 * Builds the layout for a web-view screen in code and exposes its widgets as public fields for the
 * hosting code. generateWebViewFragmentView creates a full-size FrameLayout and stacks a WebView,
 * a transparent container, a progress overlay and a horizontal progress bar inside it. The fields
 * stay null until that method is called, and each call replaces them with new widgets.
 */
package com.welrenex.molpaysdk.view.generator;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welrenex.molpaysdk.AndroidUtilities;
import com.welrenex.molpaysdk.view.ViewUtilities;

public class WVView {

    public WebView mWebView;
    public FrameLayout webViewContainer;
    public RelativeLayout rlProgress;
    public ProgressBar rlHorizontalProgress;
    public WebView childView;

    public View generateWebViewFragmentView(Context context) {
        FrameLayout fl = new FrameLayout(context);
        fl.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mWebView = new WebView(context);
        LinearLayout.LayoutParams wbParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(wbParam);
        // The WebView and the container both get a top padding of dp(5).
        mWebView.setPadding(0, AndroidUtilities.dp(5),0,0);

        webViewContainer = new FrameLayout(context);
        webViewContainer.setBackgroundResource(android.R.color.transparent);
        FrameLayout.LayoutParams wbContainerParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webViewContainer.setLayoutParams(wbContainerParam);
        webViewContainer.setPadding(0, AndroidUtilities.dp(5),0,0);

        rlProgress = ViewUtilities.getProgressLayout(context);
        // The overlay starts hidden and gets a dark grey background; callers show it by changing
        // its visibility.
        rlProgress.setVisibility(View.GONE);
        rlProgress.setBackgroundColor(AndroidUtilities.getColor(AndroidUtilities.Colors.GREY_DARK));
        rlHorizontalProgress = ViewUtilities.getHorizontalProgressLayout(context);

        // The order of addView sets the stacking: later children draw above earlier ones, so the
        // progress overlay and the horizontal bar sit over the web content.
        fl.addView(mWebView);
        fl.addView(webViewContainer);
        fl.addView(rlProgress);
        fl.addView(rlHorizontalProgress);

        return fl;
    }

}
