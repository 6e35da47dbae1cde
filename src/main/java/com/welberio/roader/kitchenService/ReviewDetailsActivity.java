/*
 * Shows a kitchen's reviews by loading a web page whose id parameter is the "kitchen_id" extra
 * sent by PlaceOrderActivity. JavaScript is enabled, followed links stay inside the same WebView,
 * and the back key walks the page history before leaving the screen.
 */
package com.welberio.roader.kitchenService;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.Tracker;
import com.welberio.roader.R;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.helpers.MyGlobal;

/**
 * Review Details Activity
 * <p/>
 * 1- get kitchen id from Place-order-activity
 * 2- show web-view with one link
 */
public class ReviewDetailsActivity extends Activity {
    WebView mWebView;

    MyGlobal app;
    SharedPreferences sPref;
    SharedPreferences.Editor edit;
    private Tracker mTracker;

    String url;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_review_details);

        // initViews sets mTracker, so it must run before the screen name is sent.
        initViews();

        GeneralHelper.sendScreenNameToAnalytics(mTracker, "WebActivity");

    }


    public void initViews() {
        app = (MyGlobal) getApplicationContext();
        sPref = getSharedPreferences("My_Prefs", MODE_PRIVATE);
        edit = sPref.edit();

        mWebView = (WebView) findViewById(R.id.web);
        mTracker = app.getDefaultTracker();

        // The extra is appended to the query string exactly as received, without encoding.
        url = "http://www.foodshare.example/cookpartner/review.php?id=" + getIntent().getStringExtra("kitchen_id");

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new ViewClient());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first steps through pages visited in this WebView, and closes the activity only
        // when there is no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class ViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the url here and returning true keeps every followed link inside this
            // WebView instead of passing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

}
