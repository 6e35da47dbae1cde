/*
 * Shows one web page inside an in-app WebView, picking the address from the key stored under
 * "URL_TO_OPEN" in the "My_Prefs" shared preferences. onCreate has to call initViews before it
 * reads that key, because initViews assigns the preferences, the WebView and the analytics
 * tracker. Links followed inside the page load in the same WebView through ViewClient. The Back
 * key steps back through that page history before it leaves the activity.
 */
package com.welberio.roader;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.Tracker;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.helpers.MyGlobal;

public class WebActivity extends AppCompatActivity implements View.OnClickListener {

    WebView mWebView;
    MyGlobal app;
    private Tracker mTracker;
    SharedPreferences sPref;
    SharedPreferences.Editor edit;
    String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("ROADER");
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Must run before the preference read below, because sPref, mWebView and mTracker are
        // still null until initViews assigns them.
        initViews();


        // Each known key maps to one fixed address, and the comparison is case-sensitive, so "fb"
        // opens the Facebook page but "FB" matches no branch. When no branch matches, url keeps
        // its field value, which is null on a new instance.
        String toOpen = sPref.getString("URL_TO_OPEN", null);

        if (toOpen.equals("web")) {
            url = "http://app.example/";
        } else if (toOpen.equals("fb")) {
            url = "https://www.facebook.com/exampleapp";
        } else if (toOpen.equals("twit")) {
            url = "https://twitter.com/exampleapp";
        } else if (toOpen.equals("policy")) {
            url = "http://www.app.example/privacy_policy.html";
        } else if (toOpen.equals("terms")) {
            url = "http://www.app.example/term_condition.htm";
        } else if (toOpen.equals("promoPage")) {
            url = "http://www.app.example/promo_page.htm";
        } else if (toOpen.equals("playStore")) {
            url = "https://play.google.com/store/apps/details?id=YOUR_APP_ID";
        } else if (toOpen.equals("appleStore")) {
            url = "https://itunes.apple.com/WebObjects/MZStore.woa/wa/viewSoftware?id=YOUR_APP_STORE_ID&mt=8";
        }else if(toOpen.equals("how2use")){
            url= "http://www.app.example/how_to_use_points.htm";
        }

        // Pages may run JavaScript, and scripts may open windows without a user gesture.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.loadUrl(url);
        // Installs the client that keeps later link navigations inside this WebView instead of
        // handing them to another app.
        mWebView.setWebViewClient(new ViewClient());

        // Reports the screen name through the tracker that initViews took from the application
        // object.
        GeneralHelper.sendScreenNameToAnalytics(mTracker, "WebActivity");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {

            // Up finishes this activity, and the item is still passed to super afterwards.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up the shared objects this activity uses: the application cast to MyGlobal (a
     * different Application class would throw ClassCastException), the private preferences, the
     * WebView and the analytics tracker.
     */
    public void initViews() {
        app = (MyGlobal) getApplicationContext();
        sPref = getSharedPreferences("My_Prefs", MODE_PRIVATE);
        edit = sPref.edit();
        mWebView = (WebView) findViewById(R.id.web);
        mTracker = app.getDefaultTracker();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Handles only the home id, by treating it as a Back press; every other view id is
            // ignored.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            // Returning true consumes the key, so the activity stays open while page history
            // remains.
            mWebView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Calls loadUrl itself for every requested address and returns true, so each navigation stays
     * in the same view.
     */
    private class ViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
