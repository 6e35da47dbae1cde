/*
 * Finishes a web-view payment by turning server replies into results for the WVView.
 * decodeResultPage asks the given host for the result page, reads its tranID, and then either
 * fetches that transaction or cancels when the id is empty. cancelPayment sends the cancel request
 * directly. Transaction and cancel replies both go through passResults. passResults fills args for
 * the receipt screen on three cash channels and otherwise builds an Intent of result extras.
 * Failed requests and unreadable JSON return null to the view.
 */
package com.welrenex.molpaysdk.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welrenex.molpaysdk.net.APIDelegate;
import com.welrenex.molpaysdk.net.ApiType;
import com.welrenex.molpaysdk.net.RestApiImpl;
import com.welrenex.molpaysdk.net.ResultCallback;
import com.welrenex.molpaysdk.view.WVView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle the Network and View interaction in WebView Activities
 */
public class WebViewPresenter implements Presenter {

    APIDelegate apiDelegate = new APIDelegate();
    WVView webView;
    /**
     * Carries the request fields for every call, and getPaymentInfo and passResults write into it.
     */
    final Bundle args;

    public WebViewPresenter(Bundle extras) {
        args = extras;
    }

    public void setView(WVView newView) {
        if(newView == null) {
            throw new NullPointerException("WVView cannot be null");
        }
        webView = newView;
    }

    @Override
    public void resume() {
    }

    @Override public void pause() {
    }

    @Override public void destroy() {
    }

    private void showViewLoading() {
        this.webView.showLoading();
    }

    private void hideViewLoading() {
        this.webView.hideLoading();
    }

    private void showErrorMessage(String title, String description) {
        this.webView.showError(title, description);
    }

    public void cancelPayment() {
        showViewLoading();
        // Secure mode is false when the key is absent, and each request builds its own
        // RestApiImpl.
        RestApiImpl apiHandler = new RestApiImpl(webView.getContext(), args.getBoolean("mp_secure_mode_enabled", false));
        apiHandler.callToApi(ApiType.CANCEL_PAYMENT, "https://payments.example/API/mobile_new/index.php", args,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        passResults(result.toString());
                    }

                    @Override
                    public void onFail(Object result) {
                        webView.returnResults(null);
                    }
                });

    }

    void passResults(String result) {
        try {
            JSONObject objJson = new JSONObject(result);
            // Only the exact, case-sensitive names Cash-711, Cash-PermataBank and Cash-epay take
            // the receipt path. If any of the eleven keys read below is missing, a JSONException
            // reaches the outer handler, and the view gets null instead of a receipt.
            if(objJson.getString("channel").equals("Cash-711") || objJson.getString("channel").equals("Cash-PermataBank") || objJson.getString("channel").equals("Cash-epay")) {
                args.putString("EXPIRED_AT", objJson.getString("expired_at"));
                args.putString("mp_transaction_id", objJson.getString("txn_ID"));
                args.putString("PAYABLE_AMOUNT", objJson.getString("payable_amt"));
                args.putString("mp_channel", objJson.getString("channel"));
                args.putString("mp_status_code", objJson.getString("status_code"));
                args.putString("NOTES", objJson.getString("notes"));
                args.putString("mp_currency", objJson.getString("cur"));
                args.putString("PCODE", objJson.getString("pcode"));
                args.putString("PCODE_LBL", objJson.getString("pcode_lbl"));
                args.putString("mp_error_desc", objJson.getString("err_desc"));
                args.putString("APP_CODE", objJson.getString("app_code"));
                webView.viewReceipt(args);
            } else {
                Intent intent  = new Intent();
                // This inner handler catches any exception, and finally still returns the Intent.
                // A reply missing err_desc, for example, yields an Intent with every earlier extra
                // but no mp_error_desc.
                try {
                    intent.putExtra("mp_transaction_id", objJson.getString("txn_ID"));
                    intent.putExtra("mp_order_ID", objJson.getString("order_id"));
                    intent.putExtra("mp_amount", objJson.getString("amount"));
                    intent.putExtra("mp_status_code", objJson.getString("status_code"));
                    // credit3 is renamed to credit in args only; the Intent's mp_channel comes
                    // from the reply.
                    if("credit3".equals(args.getString("mp_channel"))) {
                        args.putString("mp_channel", "credit");
                    }
                    intent.putExtra("mp_channel", objJson.getString("channel"));
                    intent.putExtra("mp_bill_name", args.getString("mp_bill_name"));
                    intent.putExtra("mp_bill_email", args.getString("mp_bill_email"));
                    intent.putExtra("mp_bill_mobile", args.getString("mp_bill_mobile"));
                    intent.putExtra("mp_bill_description", args.getString("mp_bill_description"));
                    intent.putExtra("mp_currency", args.getString("mp_currency"));
                    intent.putExtra("mp_error_desc", objJson.getString("err_desc"));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    webView.returnResults(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            webView.returnResults(null);
        }
    }

    public void decodeResultPage(String host) {
        this.showViewLoading();
        // getBoolean without a default also gives false for a missing key, the same as the calls
        // that pass false.
        RestApiImpl apiHandler = new RestApiImpl(webView.getContext(), args.getBoolean("mp_secure_mode_enabled"));

        apiHandler.callToApi(ApiType.GET_RESULT_PAGE, host, args, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                JSONObject response;
                try {
                    response = new JSONObject(result.toString());

                    String txnID;
                    // A response that is not JSON or has no tranID returns null, as a failed request
                    // does.
                    txnID = response.getString("tranID");
                    // An empty tranID reaches getPaymentInfo, which treats it as a cancel.
                    getPaymentInfo(txnID);

                } catch (JSONException e) {
                    e.printStackTrace();
                    webView.returnResults(null);
                }
            }

            @Override
            public void onFail(Object result) {
                webView.returnResults(null);
            }
        });
    }

    private void getPaymentInfo(String txnID) {
        this.showViewLoading();
        RestApiImpl apiHandler = new RestApiImpl(webView.getContext(), args.getBoolean("mp_secure_mode_enabled", false));

        // With an empty id, CANCEL_PAYMENT goes out with args unchanged. Otherwise the id is stored
        // in args first so that GET_TRANSACTION_RESULT carries it.
        if(TextUtils.isEmpty(txnID)) {
            apiHandler.callToApi(ApiType.CANCEL_PAYMENT, "https://payments.example/API/mobile_new/index.php", args,
                    new ResultCallback() {
             @Override
             public void onSuccess(Object result) {
                passResults(result.toString());
              }

              @Override
              public void onFail(Object result) {
                webView.returnResults(null);
              }
            });
        } else {
            // Replaces any earlier mp_transaction_id, so later readers of args see the id taken
            // from the result page.
            args.putString("mp_transaction_id", txnID);

            apiHandler.callToApi(ApiType.GET_TRANSACTION_RESULT, "https://payments.example/API/mobile_new/index.php", args,
                    new ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            passResults(result.toString());
                        }

                        @Override
                        public void onFail(Object result) {
                            webView.returnResults(null);
                        }
                    });
        }
    }

    public void debugMode() {
        // Does nothing unless mp_debug_mode is true; the delegate then receives the view's context
        // and the full args.
        if (args.getBoolean("mp_debug_mode", false)) {
            apiDelegate.debugMode(webView.getContext(), args);
        }
    }
}
