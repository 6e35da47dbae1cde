/*
 * Hosts a payment page in an Android WebView inside a fragment: the page HTML comes from the
 * arguments bundle, and any popup window the page opens is shown in a new child WebView stacked
 * above its opener. The fragment acts as the view for a WebViewPresenter. It calls the presenter
 * for lifecycle, debug mode, result-page decoding and cancellation, and the presenter calls back
 * through the WVView methods such as closeAlert and returnResults. setupUI runs in onCreateView,
 * but the presenter is only built in onActivityCreated, so presenter calls from lifecycle methods
 * depend on that order. The list webs holds the main view plus each opener hidden beneath a popup;
 * the back key, the JavaScript close bridges and window.close all check its size. For each page
 * load, a background task watches a shared static progress value and shows a timeout dialog if the
 * page does not reach 100 within 60 seconds.
 */
package com.welrenex.molpaysdk.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.welrenex.molpaysdk.WelreNexActivity;
import com.welrenex.molpaysdk.Utils;
import com.welrenex.molpaysdk.model.ChannelModel;
import com.welrenex.molpaysdk.presenter.WebViewPresenter;
import com.welrenex.molpaysdk.view.WVView;
import com.welrenex.molpaysdk.view.generator.MainActivityView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFragment extends BaseFragment implements WVView {
    /**
     * Id given to every popup WebView, so onPageFinished can tell popup pages from the main view
     * and wire window.close to the matching bridge object.
     */
    private static final int CHILD_WEBVIEW_ID = 431284764;

    /**
     * Reference page width in pixels for the initial zoom: scale = ceil(screenWidth / 700 * 100).
     * For example, 1080 px gives 154.28..., which becomes 155 percent.
     */
    private static final int ORIG_APP_W = 700;
    /**
     * Written by onProgressChanged on the UI thread and polled by ConnectionTimeoutHandler on a
     * worker thread; volatile makes each write visible to the poller. Being static, it is shared
     * by every instance.
     */
    private static volatile int PAGE_LOAD_PROGRESS = 0;
    /**
     * Watcher for the page load in progress; each onPageStarted cancels the previous watcher
     * before starting a new one.
     */
    private ConnectionTimeoutHandler timeoutHandler = null;
    /**
     * A loaded URL containing either of these two strings is treated as the result page: loading
     * is shown when it starts and the presenter decodes it when it finishes.
     */
    private String exitURL = "https://payment.example/NBepay/result.php";
    private String exitURL2 = "https://payment.example/Gateway/result.php";
    private int count;
    /**
     * Percentage computed in setupUI; it is applied to the main view, to popups and to reopened
     * openers only while jscfArray is null.
     */
    private double globalScale;

    /**
     * Stack of WebViews: the main view first, then each opener pushed and hidden when a popup
     * opens. A size of 1 means no popup is open.
     */
    private ArrayList<WebView> webs = new ArrayList<>();
    /**
     * Per-page scripts parsed from the "jscf" argument. It stays null when the key is missing,
     * empty or not valid JSON, and null also turns the initial-scale mode on.
     */
    private JSONArray jscfArray;

    /**
     * Both views are found by id inside the host's action bar. onResume shows closeView and hides
     * navigationView; onPause does the reverse.
     */
    private View closeView;
    private View navigationView;

    /**
     * Implemented by the host activity; onAttach casts the host to this type.
     */
    public interface WebViewListener {
        void viewReceipt(Bundle params);
    }

    /**
     * Builds the view tree in code and exposes mWebView, childView, webViewContainer and the
     * progress widgets that this fragment drives.
     */
    com.welrenex.molpaysdk.view.generator.WVView fragmentView;
    WebViewPresenter webViewPresenter;
    WebViewListener webViewListener;

    public WebViewFragment() {
        fragmentView = new com.welrenex.molpaysdk.view.generator.WVView();
    }

    /**
     * Stores params as fragment arguments, so setupUI, initialize and the web clients can read
     * them back through getArguments.
     */
    public static WebViewFragment Instance(Bundle params) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(params);
        return fragment;
    }

    /**
     * Only a WelreNexActivity host is wired up, and the cast assumes that host also implements
     * WebViewListener; any other host leaves both fields unset.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof WelreNexActivity) {
            webViewListener = (WebViewListener) context;
            activity = (Activity) context;
        }
    }

    /**
     * Same wiring through the Activity overload, which is the one older platform versions call;
     * both overloads assign the same values.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof WelreNexActivity) {
            webViewListener = (WebViewListener) activity;
            this.activity = activity;
        }
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The generator must build mWebView and its container before setupUI configures them and
        // loads the page.
        View fragmentView = this.fragmentView.generateWebViewFragmentView(container.getContext());
        setupUI();
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are looked up before the presenter is created, and the close listener is
        // attached last; a resume afterwards then finds both the presenter and the toggled views.
        showToastMessage("Please do not close the page until it's loaded");
        // Takes the first child of the content frame as the activity's root layout, whose direct
        // children are scanned for the action bar.
        ViewGroup mainView = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
        initNavigationView(mainView);
        initCloseView(mainView);
        initialize();
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAlert();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onActivityCreated having run initialize, which the fragment lifecycle places
        // before onResume.
        webViewPresenter.resume();
        if (closeView != null)
            closeView.setVisibility(View.VISIBLE);
        if (navigationView != null)
            navigationView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        webViewPresenter.pause();
        if (closeView != null)
            closeView.setVisibility(View.GONE);
        if (navigationView != null)
            navigationView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webViewPresenter.destroy();
        // Drops the host reference taken in onAttach once the presenter is torn down.
        activity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Loading a blank page stops the current payment page and its scripts when the view
        // hierarchy goes away.
        if (fragmentView.mWebView != null)
            fragmentView.mWebView.loadUrl("about:blank");
    }

    @Override
    public void showLoading() {
        fragmentView.rlProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        fragmentView.rlProgress.setVisibility(View.GONE);
    }

    @Override
    public void showRetry() {

    }

    @Override
    public void hideRetry() {

    }

    @Override
    public void showError(String title, String message) {
        // Uses the host's static context rather than the fragment's, so the alert can be shown
        // without a callback.
        Utils.getInstance().showAlert(WelreNexActivity.getContext(), title, message, null);
    }

    @Override
    public Context getContext() {
        return WelreNexActivity.getContext();
    }

    /**
     * Scans the root's direct children for the action bar id, then scans that RelativeLayout's
     * children for the close id. It keeps the first match; if nothing matches, closeView stays
     * null.
     */
    private void initCloseView(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getId() == MainActivityView.ACTION_BAR_ID) {
                for (int j = 0; j < ((RelativeLayout) container.getChildAt(i)).getChildCount(); j++) {
                    if (((RelativeLayout) container.getChildAt(i)).getChildAt(j).getId() == MainActivityView.CLOSE_VIEW_ID) {
                        closeView = ((RelativeLayout) container.getChildAt(i)).getChildAt(j);
                        break;
                    }
                }
            }
            // The inner break leaves only the child loop; this check ends the outer scan once a
            // match was found.
            if (closeView != null)
                break;
        }
    }

    /**
     * Same two-level search as initCloseView, but for the navigation view id.
     */
    private void initNavigationView(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getId() == MainActivityView.ACTION_BAR_ID) {
                for (int j = 0; j < ((RelativeLayout) container.getChildAt(i)).getChildCount(); j++) {
                    if (((RelativeLayout) container.getChildAt(i)).getChildAt(j).getId() == MainActivityView.NAVIGATION_VIEW_ID) {
                        navigationView = ((RelativeLayout) container.getChildAt(i)).getChildAt(j);
                        break;
                    }
                }
            }
            if (navigationView != null)
                break;
        }
    }

    void initialize() {
        // The presenter receives the same arguments bundle that the fragment reads for page
        // content and channel.
        webViewPresenter = new WebViewPresenter(getArguments());
        webViewPresenter.setView(this);
    }

    @SuppressLint("JavascriptInterface")
    private void setupUI() {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            try {
                String jscf;
                if (bundle.containsKey("jscf"))
                    jscf = bundle.getString("jscf");
                else jscf = "";
                // A missing key becomes an empty string, which leaves jscfArray null; a parse
                // failure is only printed, which also leaves it null.
                if ((jscf != null) && (!jscf.isEmpty()))
                    jscfArray = new JSONArray(jscf);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        );

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        // Worked example: 720 px / 700 * 100 = 102.857..., which ceils to 103 percent.
        globalScale = Math.ceil((double) screenWidth / ORIG_APP_W * 100);

        // No cache and no saved form data, so payment pages are not kept. Multiple-window support
        // sends window.open through onCreateWindow below.
        fragmentView.mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        fragmentView.mWebView.getSettings().setDatabaseEnabled(false);
        fragmentView.mWebView.getSettings().setSaveFormData(false);
        fragmentView.mWebView.getSettings().setBuiltInZoomControls(true);
        fragmentView.mWebView.getSettings().setJavaScriptEnabled(true);
        fragmentView.mWebView.getSettings().setDomStorageEnabled(true);
        fragmentView.mWebView.getSettings().setSupportMultipleWindows(true);
        fragmentView.mWebView.getSettings().setAppCacheEnabled(false);
        fragmentView.mWebView.getSettings().setAllowFileAccess(true);
        fragmentView.mWebView.getSettings().setGeolocationEnabled(true);
        fragmentView.mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        fragmentView.mWebView.getSettings().setUseWideViewPort(true);
        fragmentView.mWebView.getSettings().setLoadWithOverviewMode(true);
        if (jscfArray == null)
            fragmentView.mWebView.setInitialScale((int) globalScale);


        // Only key-down events are judged. With no popup open (webs size 1), back first walks the
        // history and then asks to close; with a popup open, back is not handled here. Other
        // key-downs return false, and every key-up is consumed.
        fragmentView.mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (fragmentView.mWebView.canGoBack() && webs.size() == 1) {
                                fragmentView.mWebView.goBack();
                                return true;
                            } else if ((webs.size() == 1)) {
                                closeAlert();
                                return true;
                            }
                    }
                    return false;
                }
                // Every event other than a key press is consumed
                return true;
            }
        });

        // Page scripts call buttonClose on a WebView background thread, so the work is posted to
        // the UI thread. It goes back if there is history, otherwise it asks to close.
        fragmentView.mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void performClick() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (fragmentView.mWebView.canGoBack()) {
                                fragmentView.mWebView.goBack();
                            } else {
                                closeAlert();
                            }
                        } catch (Exception e) {
                            Log.e("Button close", e.toString());
                        }
                    }
                });
            }
        }, "buttonClose");


        try {
            fragmentView.mWebView.setWebViewClient(new MyWebClient());
            // One chrome client serves the main view and every popup; onCreateWindow passes itself
            // to each child.
            fragmentView.mWebView.setWebChromeClient(new WebChromeClient() {

                @SuppressLint({"JavascriptInterface", "AddJavascriptInterface", "SetJavaScriptEnabled"})
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog,
                                              boolean isUserGesture, Message resultMsg) {
                    {
                        // A fresh view for each popup; childView keeps only the most recent one.
                        fragmentView.childView = new WebView(view.getContext());
                        fragmentView.childView.setId(CHILD_WEBVIEW_ID);

                        fragmentView.childView.clearFormData();
                        fragmentView.childView.clearHistory();
                        fragmentView.childView.clearCache(true);

                        fragmentView.childView.getSettings().setJavaScriptEnabled(true);

                        fragmentView.childView.setWebViewClient(new MyWebClient());
                        fragmentView.childView.setWebChromeClient(this);

                        // Settings applied later in this block override earlier ones, so built-in
                        // zoom controls end up enabled and the database ends up enabled.
                        if (jscfArray == null) {
                            fragmentView.childView.getSettings().setUseWideViewPort(true);
                            fragmentView.childView.getSettings().setLoadWithOverviewMode(true);
                            fragmentView.childView.setInitialScale((int) globalScale);
                        }

                        fragmentView.childView.getSettings().setSupportMultipleWindows(true);
                        fragmentView.childView.setLayoutParams(webViewParams);
                        fragmentView.childView.getSettings()
                                .setJavaScriptCanOpenWindowsAutomatically(true);
                        fragmentView.childView.getSettings().setAllowFileAccess(true);
                        fragmentView.childView.getSettings().setSupportMultipleWindows(true);
                        fragmentView.childView.getSettings().setBuiltInZoomControls(false);
                        fragmentView.childView.getSettings().setSupportZoom(true);
                        fragmentView.childView.getSettings().setGeolocationEnabled(true);
                        fragmentView.childView.getSettings().setDomStorageEnabled(true);
                        fragmentView.childView.getSettings().setJavaScriptEnabled(true);

                        fragmentView.childView.getSettings().setBuiltInZoomControls(true);

                        // In a popup, a back key-down goes back in the popup's history or asks to
                        // close, and it is always consumed. Other key-downs return false, and
                        // key-ups are consumed.
                        fragmentView.childView.setOnKeyListener(new View.OnKeyListener() {
                            @Override
                            @SuppressLint("NewApi")
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                        switch (keyCode) {
                                            case KeyEvent.KEYCODE_BACK:
                                                if (fragmentView.childView.canGoBack()) {
                                                    fragmentView.childView.goBack();
                                                }
                                                else {
                                                    closeAlert();
                                                }
                                                return true;
                                        }
                                        return false;
                                    }
                                return true;
                            }
                        });

                        if (jscfArray == null)
                            fragmentView.childView.setInitialScale((int) globalScale);
                        fragmentView.childView.getSettings().setLoadWithOverviewMode(true);
                        fragmentView.childView.getSettings().setSaveFormData(false);
                        fragmentView.childView.getSettings().setDatabaseEnabled(true);

                        // Added last, so the popup lies on top of the container; closeWindow
                        // relies on this when it removes the last child.
                        fragmentView.webViewContainer.addView(fragmentView.childView);
                        // Bridge for popup pages: it goes back within the popup, and only when
                        // exactly one popup is open (webs size 2) does it close the popup through
                        // onCloseWindow. With deeper nesting and no history, it does nothing.
                        fragmentView.childView.addJavascriptInterface(new Object() {
                            @JavascriptInterface
                            public void performClick() {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            if (fragmentView.childView.canGoBack()) {
                                                fragmentView.childView.goBack();
                                            } else if (webs.size() == 2) {
                                                onCloseWindow(webs.get(webs.size() - 1));
                                            }
                                        } catch (Exception e) {
                                            Log.e("Button close", e.toString());
                                        }
                                    }
                                });
                            }
                        }, "buttonChildClose");

                    }
                    // Handing the new view to the transport and sending the message makes the
                    // engine load the popup's content into it; returning true reports that the
                    // window was created.
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(fragmentView.childView);
                    resultMsg.sendToTarget();
                    fragmentView.childView.requestFocus();
                    // Pushes the opener and hides it so only the popup shows; closeWindow pops and
                    // reveals it again.
                    webs.add(view);
                    view.setVisibility(View.GONE);

                    return true;
                }

                @Override
                public void onCloseWindow(WebView window) {
                    super.onCloseWindow(window);

                    // Failures while tearing down the popup are swallowed so that window closing
                    // never throws into the WebView.
                    try {
                        closeWindow();
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {

                    // Stored for the timeout watcher before the horizontal bar is updated from the
                    // same value.
                    PAGE_LOAD_PROGRESS = newProgress;
                    super.onProgressChanged(view, newProgress);
                    fragmentView.rlHorizontalProgress.setProgress(PAGE_LOAD_PROGRESS);
                }

                // Reverses onCreateWindow: it removes the topmost container child and pops the
                // opener from webs, then restores its scale, focus and visibility. Finally it lets
                // channel-specific script react. For example, webs [main, main] becomes [main].
                public void closeWindow() {
                    fragmentView.webViewContainer.removeViewAt(fragmentView.webViewContainer.getChildCount() - 1);
                    WebView w = webs.remove(webs.size() - 1);
                    if (jscfArray == null)
                        w.setInitialScale((int) globalScale);
                    w.requestFocus();
                    w.setVisibility(View.VISIBLE);

                    String mp_channel = getArguments().getString("mp_channel");
                    doCloseJS(mp_channel, w);
                }
            });

            // The page is loaded from inline HTML, not a URL; pushing the main view afterwards
            // makes webs size 1, the state the back key checks for.
            String webContent = getArguments().getString("WEB_CONTENT");
            fragmentView.mWebView.loadData(webContent, "text/html; charset=UTF-8", "utf-8");

            webs.add(fragmentView.mWebView);

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    void doCloseJS(String mp_channel, WebView w) {
        // Only these five channel codes trigger the page's actionForWindowClose function in the
        // reopened opener; any other code, including null, leaves the page untouched.
        if ("molwallet".equals(mp_channel)
                || "cimb".equals(mp_channel)
                || "hlb".equals(mp_channel)
                || "maybank2u".equals(mp_channel)
                || "amb".equals(mp_channel)) {
            w.loadUrl("javascript:actionForWindowClose()");
        }
    }

    /**
     * Shared by the main view and every popup, so each page start and finish drives the same
     * loading overlay and timeout watcher.
     */
    public class MyWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // These four channels show the overlay on every page start. At finish, only cash and
            // epay keep it, so for the other two it is hidden again.
            ChannelModel selectedChannel = (ChannelModel) getArguments().getSerializable("mp_sr_channel");
            if (selectedChannel != null) {
                if ("epay".equalsIgnoreCase(selectedChannel.getMaskName()) ||
                        "cash".equalsIgnoreCase(selectedChannel.getMaskName()) ||
                        "pointbcard".equalsIgnoreCase(selectedChannel.getMaskName()) ||
                        "Cash-PermataBank".equalsIgnoreCase(selectedChannel.getMaskName())) {
                    showLoading();
                }
            }

            // At most one watcher runs; cancelling the old one means its result never reaches
            // onPostExecute.
            if (timeoutHandler != null) {
                timeoutHandler.cancel(true);
            }
            timeoutHandler = new ConnectionTimeoutHandler(getContext(), view);
            timeoutHandler.execute();
            super.onPageStarted(view, url, favicon);
            if (url.contains(exitURL) || url.contains(exitURL2))
                showLoading();
        }

        /**
         * Asks the user before re-posting form data; exactly one of the two messages is sent,
         * according to the button pressed.
         */
        public void onFormResubmission(WebView view, final Message dontResend,
                                       final Message resend) {
            new AlertDialog.Builder(view.getContext())
                    .setTitle("Confirm Form Resubmission")
                    .setMessage("This page needs the data you entered before. Send it again?")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            resend.sendToTarget();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dontResend.sendToTarget();
                        }
                    }).show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded in the same view that requested it; returning true marks
            // the request as handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            // The reset is delayed one second so the full bar stays visible briefly after load.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragmentView.rlHorizontalProgress.setProgress(0);
                }
            }, 1000);

            // Stops the watcher for this load; cancelled tasks skip onPostExecute, so no timeout
            // dialog follows.
            if (timeoutHandler != null) {
                timeoutHandler.cancel(true);
            }

            webViewPresenter.debugMode();

            Log.d("onPageFinished", url);
            // Replace window.close on every load after the first one
            if (view.getId() != CHILD_WEBVIEW_ID) {
                // The tag marks a view's first finished load. On that first load, such as the
                // inline HTML in the main view, nothing is injected; every later finish injects
                // the override.
                if (view.getTag() == null) {
                    view.setTag(true);
                } else if (view.getTag().equals(true)) {
                    // Defines closeClick to call the buttonClose bridge, then replaces
                    // window.close so the page's own close call ends in performClick.
                    String javascript = "javascript: function closeClick()\n" +
                            "{\n" +
                            "\tbuttonClose.performClick();\n" +
                            "}\n" +
                            "\n" +
                            "window.close = function () {\n" +
                            "\tcloseClick();\n" +
                            "};";
                    view.loadUrl(javascript);
                }

            } else {
                if (view.getTag() == null) {
                    view.setTag(true);
                } else if (view.getTag().equals(true)) {
                    // Same override for popups, but routed to the buttonChildClose bridge
                    // registered in onCreateWindow.
                    String javascript = "javascript: function closeClick()\n" +
                            "{\n" +
                            "\tbuttonChildClose.performClick();\n" +
                            "}\n" +
                            "\n" +
                            "window.close = function () {\n" +
                            "\tcloseClick();\n" +
                            "};";
                    view.loadUrl(javascript);
                }
            }

            // Run the configured script for pages whose URL matches an entry's file name
            try {
                if (jscfArray != null)
                    try {
                        // Cuts the URL at the first '?' that is not followed by another '?'. For
                        // example, "a/b/step2.php?id=5" gives baseUrl "a/b/step2.php" and fileName
                        // "step2.php".
                        String[] urlParts = url.split("\\?(?!\\?)");
                        String baseUrl = urlParts[0];
                        String fileName = baseUrl.substring(baseUrl.lastIndexOf('/') + 1);

                        for (int i = 0; i < jscfArray.length(); i++) {
                            JSONObject jscfItem;
                            try {
                                jscfItem = jscfArray.getJSONObject(i);

                                // Only the first entry whose fileName occurs in baseUrl runs. An
                                // entry missing "fileName" or "script" throws, is printed, and the
                                // loop moves on to the next entry.
                                if (baseUrl.contains(jscfItem.getString("fileName"))) {

                                    String js = String.format("javascript: %s",
                                            jscfItem.getString("script"));
                                    view.loadUrl(js);

                                    break;

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
            } finally {
                // Runs even if the script step throws. An ordinary page hides the overlay unless
                // the channel is cash or epay (case-insensitive); a result page is handed to the
                // presenter instead.
                if (!(url.contains(exitURL) || url.contains(exitURL2))) {
                    String mp_channel = "";
                    if (getArguments().getSerializable("mp_sr_channel") != null)
                        mp_channel = ((ChannelModel) getArguments().getSerializable("mp_sr_channel")).getMaskName();
                    if (!"cash".equalsIgnoreCase(mp_channel) && !"epay".equalsIgnoreCase(mp_channel)) {
                        hideLoading();
                    }
                } else {
                    webViewPresenter.decodeResultPage(url);
                }
            }
        }
    }

    @Override
    public void viewReceipt(Bundle params) {
        // Forwards to the host only if onAttach found a WelreNexActivity; otherwise the call is
        // dropped.
        if (webViewListener != null)
            webViewListener.viewReceipt(params);
    }



    @Override
    public void closeAlert() {
        // Shared confirmation for the back key, the close view and both JavaScript bridges; only
        // the positive button cancels the payment through the presenter.
        Utils.getInstance().showAlert(getActivity(), "Close Payment Page", "Are you sure?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                webViewPresenter.cancelPayment();
            }
        });
    }

    @Override
    public void returnResults(Intent data) {
        // A non-null intent is returned as RESULT_OK; null reports RESULT_CANCELED. The host
        // activity then finishes.
        if (data != null)
            activity.setResult(Activity.RESULT_OK, data);
        else
            activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    /**
     * Maps a WebViewClient error code to a title and a message; any code not listed leaves the
     * message null and shows no dialog. The dialog cannot be dismissed without OK, which cancels
     * the payment.
     */
    private void showError(Context mContext, int errorCode) {
        String message = null, title = null;
        if (errorCode == WebViewClient.ERROR_AUTHENTICATION) {
            message = "User authentication failed on server";
            title = "Auth Error";

        } else if (errorCode == WebViewClient.ERROR_TIMEOUT) {
            message = "The server is taking too much time to communicate. Try again later.";
            title = "Connection Timeout";
        } else if (errorCode == WebViewClient.ERROR_TOO_MANY_REQUESTS) {
            message = "Too many requests during this load";
            title = "Too Many Requests";

        } else if (errorCode == WebViewClient.ERROR_UNKNOWN) {
            message = "Generic error";
            title = "Unknown Error";

        } else if (errorCode == WebViewClient.ERROR_BAD_URL) {
            message = "Check entered URL..";
            title = "Malformed URL";

        } else if (errorCode == WebViewClient.ERROR_CONNECT) {
            message = "Failed to connect to the server";
            title = "Connection";

        } else if (errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE) {
            message = "Failed to perform SSL handshake";
            title = "SSL Handshake Failed";

        } else if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            message = "Server or proxy hostname lookup failed";
            title = "Host Lookup Error";

        } else if (errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION) {
            message = "User authentication failed on proxy";
            title = "Proxy Auth Error";

        } else if (errorCode == WebViewClient.ERROR_REDIRECT_LOOP) {
            message = "Too many redirects";
            title = "Redirect Loop Error";

        } else if (errorCode == WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME) {
            message = "Unsupported authentication scheme (not basic or digest)";
            title = "Auth Scheme Error";

        } else if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
            message = "Unsupported URI scheme";
            title = "URI Scheme Error";

        } else if (errorCode == WebViewClient.ERROR_FILE) {
            message = "Generic file error";
            title = "File";
        } else if (errorCode == WebViewClient.ERROR_FILE_NOT_FOUND) {
            message = "File not found";
            title = "File";
        } else if (errorCode == WebViewClient.ERROR_IO) {
            message = "The server failed to communicate. Try again later.";
            title = "IO Error";

        }

        if (message != null) {
            new AlertDialog.Builder(mContext)
                    .setMessage(message)
                    .setTitle(title)
                    .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            webViewPresenter.cancelPayment();
                        }
                    }).show();
        }
    }

    /**
     * Runs once per page start: it polls the shared progress off the UI thread and reports either
     * a timeout or a completed load.
     */
    public class ConnectionTimeoutHandler extends AsyncTask<Void, Void, String> {
        /**
         * 60 * 1000 = 60000 ms, the limit for a page to reach 100 percent progress.
         */
        private static final long CONNECTION_TIMEOUT_UNIT = 60 * 1000;  //in milliseconds
        private static final String CONNECTION_TIMEOUT = "CONNECTION_TIMEOUT";
        private static final String PAGE_LOADED = "PAGE_LOADED";

        private Context mContext = null;
        private Time startTime = new Time();
        private Time currentTime = new Time();
        private Boolean loaded = false;

        private WebView webView;

        public ConnectionTimeoutHandler(Context context, WebView mWebView) {
            mContext = context;
            webView = mWebView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the poll starts. Resetting the shared progress to 0
            // keeps a previous page's 100 from ending this watch at once.
            startTime.setToNow();
            PAGE_LOAD_PROGRESS = 0;
        }

        @Override
        protected void onPostExecute(String result) {
            // A timeout shows the error dialog and stops the load; a finished load needs no
            // action.
            if (CONNECTION_TIMEOUT.equalsIgnoreCase(result)) {
                showError(mContext, WebViewClient.ERROR_TIMEOUT);
                webView.stopLoading();
            } else if (PAGE_LOADED.equalsIgnoreCase(result)) {
            }

        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "";

            // Polls without sleeping until progress reaches 100 or 60 s pass. For example,
            // progress stuck at 80 for 61 s returns CONNECTION_TIMEOUT. Cancelling the task does
            // not end this loop, but a cancelled result is never delivered.
            while (!loaded) {
                currentTime.setToNow();
                if (PAGE_LOAD_PROGRESS != 100)
                    if (currentTime.toMillis(true) - startTime.toMillis(true) > CONNECTION_TIMEOUT_UNIT) {
                        result = CONNECTION_TIMEOUT;
                        break;
                    }
                if (PAGE_LOAD_PROGRESS == 100) {
                    loaded = true;
                }
            }

            // Set only when the loop ended on progress 100; a timeout leaves loaded false and
            // keeps CONNECTION_TIMEOUT.
            if (loaded) {
                result = PAGE_LOADED;
            }

            return result;
        }

    }
}
