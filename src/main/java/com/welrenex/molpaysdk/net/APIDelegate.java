/*
 * Wraps each payment backend request in a method that builds a RestApiImpl for the caller's
 * context, with secure mode read from the args Bundle, and hands it an ApiType code, an endpoint
 * and that same Bundle. Each inner callback reshapes the raw reply (bank names, the channel list
 * or one matched channel, saved tokens, page content or wallet transaction fields) and passes it
 * to the caller's ResultCallback. Several methods write results back into the Bundle and return
 * the Bundle itself, so callers read keys such as CC_LIST, WEB_CONTENT or mp_sr_channel from it.
 * Methods given a LoadDataView also hide its loading and retry states and show errors taken from
 * JSON failures. Page loading goes through getWebContent, which in debug mode first posts a log
 * record and then loads the page whatever that post returned.
 */
package com.welrenex.molpaysdk.net;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;

import com.welrenex.molpaysdk.mapper.ChannelDataMapper;
import com.welrenex.molpaysdk.model.ChannelModel;
import com.welrenex.molpaysdk.view.ChannelView;
import com.welrenex.molpaysdk.view.LoadDataView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIDelegate {

    public void getBankList(final LoadDataView loadDataView, final Bundle args, final ResultCallback<Object> resultCallback){
        // A fresh RestApiImpl is built per request, and secure mode is off when the key is absent.
        RestApiImpl restApi = new RestApiImpl(loadDataView.getContext(),  args.getBoolean("mp_secure_mode_enabled", false));

        restApi.callToApi(ApiType.GET_BANKS, "https://www.onlinepayment.com.my/WelreNex/G/resources/misc/get_mybank.php", args, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // Html.fromHtml renders the HTML reply and toString drops the markup, so a <br>
                // becomes a newline; splitting on newlines gives one entry per bank, e.g. "A<br>B"
                // yields ["A", "B"].
                String rawResult = Html.fromHtml(result.toString()).toString();
                String banks[] = rawResult.split("\\n");

                // Arrays.asList returns a fixed-size list backed by the array, so the receiver
                // cannot add or remove entries.
                resultCallback.onSuccess(Arrays.asList(banks));
            }

            @Override
            public void onFail(Object result) {
                resultCallback.onFail(result);
            }
        });
    }

    public void getChannelList(final LoadDataView loadDataView, final Bundle args, final ResultCallback<Object> resultCallback){
        RestApiImpl restApi = new RestApiImpl(loadDataView.getContext(),  args.getBoolean("mp_secure_mode_enabled", false));

        restApi.callToApi(ApiType.GET_CHANNELS, "https://www.onlinepayment.com.my/WelreNex/API/InternalUsed/index.php?mod=mobile&opt=Payment/GetAvailableChannelById", args, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // A ChannelView gets the whole mapped list to display; any other view gets only
                // the channel named by mp_channel.
                if( loadDataView instanceof ChannelView ){
                    resultCallback.onSuccess(ChannelDataMapper.transform(result.toString()));
                }else{
                    ChannelModel selectedChannel = null;

                    for (ChannelModel channel : ChannelDataMapper.transform(result.toString())) {
                        // The match ignores case against each mask name and stops at the first
                        // hit, so with duplicates the earlier entry wins; args must hold
                        // mp_channel here.
                        if( args.getString("mp_channel").equalsIgnoreCase(channel.getMaskName()) ){
                            // The matched channel is also stored in args so later steps can read
                            // it from the same Bundle.
                            args.putSerializable("mp_sr_channel", channel);
                            resultCallback.onSuccess(channel);
                            selectedChannel = channel;
                            break;
                        }
                    }

                    // With no match, failure is reported as a JSON object of the form {status:
                    // false, result: {code, message}} in place of a channel.
                    if( selectedChannel == null ){
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject();
                            jsonObject.put("status", false);

                            JSONObject jsonResult = new JSONObject();
                            jsonResult.put("code", "...");
                            jsonResult.put("message", "Channel not found / Currently not supported");

                            jsonObject.put("result", jsonResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        resultCallback.onFail(jsonObject);
                    }
                }
            }

            @Override
            public void onFail(Object result) {
                resultCallback.onFail(result);
            }
        });
    }

    public void checkToken(final LoadDataView loadDataView, final Bundle args, final ResultCallback<Object> resultCallback){
        RestApiImpl restApi = new RestApiImpl(loadDataView.getContext(),  args.getBoolean("mp_secure_mode_enabled", false));

        restApi.callToApi(ApiType.CHECK_TOKEN, "https://www.onlinepayment.com.my/WelreNex/API/chips/index.php", args, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // Loading and retry states are cleared before parsing, so they are hidden even
                    // when the reply then fails to parse.
                    loadDataView.hideLoading();
                    loadDataView.hideRetry();

                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONArray transactions = jsonObject.getJSONArray("result");

                    // CC_LIST is set only for a non-empty result array; an empty array still
                    // reports success with args, just without that key, while a reply that is not
                    // JSON or lacks result goes to onFail.
                    if (transactions.length() > 0) {
                        args.putString("CC_LIST", result.toString());
                    }
                    resultCallback.onSuccess(args);
                } catch (JSONException e) {
                    resultCallback.onFail(args);
                }
            }

            @Override
            public void onFail(Object result) {
                // Transport failures pass args, not the server reply, to the caller.
                resultCallback.onFail(args);
            }
        });
    }

    public void getWebContent(final LoadDataView loadDataView, final Bundle args, final ResultCallback<Object> resultCallback){
        // mp_debug_mode defaults to false, so the log-record call happens only when the caller
        // sets it.
        if( args.getBoolean("mp_debug_mode", false) )
        {
            debugModeGetWebContent(loadDataView, args, resultCallback);
        }
        else
        {
            getWebContentInternal(loadDataView, args, resultCallback);
        }
    }
    private void getWebContentInternal(final LoadDataView loadDataView, final Bundle args, final ResultCallback<Object> resultCallback){
        RestApiImpl restApi = new RestApiImpl(loadDataView.getContext(),  args.getBoolean("mp_secure_mode_enabled", false));

        restApi.callToApi(ApiType.GET_WEB_CONTENT, "https://www.onlinepayment.com.my/WelreNex/API/mobile_new/index.php", args, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                loadDataView.hideLoading();
                loadDataView.hideRetry();

                // The raw reply travels inside args under WEB_CONTENT rather than as the callback
                // value itself.
                args.putString("WEB_CONTENT", result.toString());
                resultCallback.onSuccess(args);
            }

            @Override
            public void onFail(Object result) {
                loadDataView.hideLoading();
                // Only JSON failures are shown, titled from error_code, e.g. error_code 42 gives
                // "Error 42"; other failures, or JSON missing either key, only leave loading
                // hidden, and in every failure case the caller's callback is not called.
                if (result instanceof JSONObject) {
                    try {
                        JSONObject jsonResult = (JSONObject) result;

                        String title = String.format("Error %s", jsonResult.getString("error_code"));
                        String message = jsonResult.getString("error_message");

                        loadDataView.showError(title, message);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    // Records the debug log first, then loads the web content whatever the outcome
    private void debugModeGetWebContent(final LoadDataView loadDataView, final Bundle args, final ResultCallback<Object> resultCallback) {
        RestApiImpl restApi = new RestApiImpl(loadDataView.getContext(),  args.getBoolean("mp_secure_mode_enabled", false));

        restApi.callToApi(ApiType.DEBUG, "https://www.onlinepayment.com.my/WelreNex/API/InternalUsed/index.php?mod=mobile&opt=Payment/recordsLog", args, new ResultCallback<Object>(){
            @Override
            public void onSuccess(Object result) {
                getWebContentInternal(loadDataView, args, resultCallback);
            }

            @Override
            public void onFail(Object result) {
                getWebContentInternal(loadDataView, args, resultCallback);
            }
        });
    }

    /**
     * Posts the args Bundle as a log record with no view or callback; both outcomes are ignored,
     * so the caller gets no signal of delivery.
     */
    public void debugMode(final Context context, final Bundle args){
        RestApiImpl restApi = new RestApiImpl(context,  args.getBoolean("mp_secure_mode_enabled", false));

        restApi.callToApi(ApiType.DEBUG, "https://www.onlinepayment.com.my/WelreNex/API/InternalUsed/index.php?mod=mobile&opt=Payment/recordsLog", args, new ResultCallback<Object>(){
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFail(Object result) {

            }
        });
    }

    public void getMolWalletTransaction(final LoadDataView loadDataView,final Bundle extra, final ResultCallback<Object> resultCallback){
        RestApiImpl restApi = new RestApiImpl(loadDataView.getContext(),  extra.getBoolean("mp_secure_mode_enabled", false));

        restApi.callToApi(ApiType.GET_MOLWALLET_TRANSACTION, "https://www.onlinepayment.com.my/WelreNex/API/mobile_new/index.php", extra, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {

                loadDataView.hideLoading();
                loadDataView.hideRetry();

                // The reply is cast straight to JSONObject, so this path expects callToApi to
                // deliver a parsed object, unlike the other methods, which call toString.
                JSONObject jsonObject = (JSONObject) result;
                try {
                    // Reply fields are copied under the keys later steps read, e.g. txn_ID becomes
                    // mp_transaction_id; a missing field stops copying there, leaving earlier keys
                    // set, and success is still reported.
                    extra.putString("mp_transaction_id", jsonObject.getString("txn_ID"));
                    extra.putString("DBA", jsonObject.getString("DBA"));
                    extra.putString("paydate", jsonObject.getString("paydate"));
                    extra.putString("mp_order_ID", jsonObject.getString("order_id"));
                    extra.putString("mp_amount", jsonObject.getString("amount"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                resultCallback.onSuccess(extra);
            }

            @Override
            public void onFail(Object result) {

                // Failure handling matches getWebContentInternal: the view shows the JSON error
                // and the caller's callback is not called.
                loadDataView.hideLoading();

                if (result instanceof JSONObject) {
                    try {
                        JSONObject jsonResult = (JSONObject) result;

                        String title = String.format("Error %s", jsonResult.getString("error_code"));
                        String message = jsonResult.getString("error_message");

                        loadDataView.showError(title, message);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }


}
