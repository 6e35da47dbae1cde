package com.welrenex.molpaysdk.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends one request to the payment gateway over ApiConnection on a background thread and answers on
 * the main thread.
 *
 * The request is a form body with "api_type" (the ApiType value) and the Bundle's plain values whose
 * keys start with "mp_" or "CC_"; the result page (GET_RESULT_PAGE) is fetched as its URL stands.
 * When the system property "molpay.server" is set (e.g. "http://127.0.0.1:8089"), it replaces the
 * URL's scheme, host and port; path and query stay.
 *
 * No answer, or a body {"status":false,"result":{"error_code","error_message"}}, goes to onFail:
 * GET_WEB_CONTENT and GET_MOLWALLET_TRANSACTION get the "result" object, the others the whole object.
 * Otherwise onSuccess gets the body text, or for GET_MOLWALLET_TRANSACTION the body as a JSONObject.
 * Secure mode changes nothing here.
 */
public class RestApiImpl {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RestApiImpl(Context context, boolean secureMode) {
    }

    public void callToApi(final int apiType, String url, Bundle args, final ResultCallback<Object> callback) {
        final ApiConnection connection;
        try {
            String target = url;
            String server = System.getProperty("molpay.server");
            if (server != null && !server.isEmpty()) {
                target = server + new URL(url).getFile();
            }
            if (apiType == ApiType.GET_RESULT_PAGE) {
                connection = ApiConnection.createGET(target);
            } else {
                connection = ApiConnection.createPOST(target, formBody(apiType, args), ApiConnection.CONTENT_TYPE_VALUE_ENCODED);
            }
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            deliver(apiType, null, callback);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = connection.call();
                } catch (Exception e) {
                    body = null;
                }
                final String response = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(apiType, response, callback);
                    }
                });
            }
        });
    }

    private static String formBody(int apiType, Bundle args) throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder("api_type=").append(apiType);
        for (String key : args.keySet()) {
            Object value = args.get(key);
            if ((key.startsWith("mp_") || key.startsWith("CC_"))
                    && (value instanceof String || value instanceof Number || value instanceof Boolean)) {
                body.append('&').append(URLEncoder.encode(key, "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
            }
        }
        return body.toString();
    }

    private static void deliver(int apiType, String body, ResultCallback<Object> callback) {
        JSONObject json = null;
        if (body != null) {
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                // not JSON, e.g. the gateway's page
            }
        }
        if (body == null || (json != null && !json.optBoolean("status", true)) || (apiType == ApiType.GET_MOLWALLET_TRANSACTION && json == null)) {
            JSONObject failure = json != null && json.optJSONObject("result") != null ? json : noAnswer();
            callback.onFail(apiType == ApiType.GET_WEB_CONTENT || apiType == ApiType.GET_MOLWALLET_TRANSACTION ? failure.optJSONObject("result") : failure);
        } else {
            callback.onSuccess(apiType == ApiType.GET_MOLWALLET_TRANSACTION ? json : body);
        }
    }

    private static JSONObject noAnswer() {
        try {
            return new JSONObject().put("status", false).put("result",
                    new JSONObject().put("error_code", "0").put("error_message", "No answer from the payment server"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
