/*
 * Builds a JSON request from four string params, in order e-mail, order tag, delivery date-time
 * and vcode, and posts it with GeneralHelper.performWebServiceCall on a worker thread. Jackson
 * then maps the reply onto ListOfKitchenEntity. onPostExecute hands the parsed entity, or null, to
 * the delegate on the main thread.
 */
package com.welberio.roader.kitchenService;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welberio.roader.entities.ListOfKitchenEntity;
import com.welberio.roader.helpers.GeneralHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the kitchens for a meal type and delivery time, with the order ref for a new cart, off
 * the UI thread. The result is null if the request or parsing fails.
 */
public class ListOfKitchenWebService extends AsyncTask<String, Void, ListOfKitchenEntity> {
    /**
     * Must be assigned before execute, because onPostExecute calls it without a null check, even
     * when the result is null.
     */
    public AsyncListOfKitchenWebService delegate = null;

    @Override
    protected ListOfKitchenEntity doInBackground(String... params) {

        // Stays null if building the JSON fails; the call still goes out, and
        // performWebServiceCall then posts an empty body.
        String jsonParam = null;
        try {
            JSONObject json = new JSONObject();
            // Fewer than four params throws ArrayIndexOutOfBoundsException here on the worker
            // thread.
            json.put("email", params[0]);
            json.put("order_tag", params[1]);
            json.put("datetime", params[2]);
            json.put("vcode", params[3]);


            jsonParam = json.toString();
            Log.i("json string", jsonParam);
        } catch (JSONException e) {
            Log.e("log_tag", e.getMessage());
        }

        // When the system property roader.server is set, it replaces this scheme, host and port,
        // and the path and query are kept.
        String urlString = "https://backend.example/api-v1/android/customer/module_kitchen.php?task=list_of_kitchen";
        String response = GeneralHelper.performWebServiceCall(urlString, jsonParam, "POST");


        ObjectMapper mapper = new ObjectMapper();
        // Null means either a non-200 status or a connection error; performWebServiceCall folds
        // both into null.
        if (response != null) {
            Log.d("response", response);

            try {
                // Both Jackson exceptions extend IOException, so they have to be caught before it;
                // every branch falls through to return null.
                return mapper.readValue(response, ListOfKitchenEntity.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(ListOfKitchenEntity result) {
        // Runs on the main thread, so the delegate may update views directly.
        delegate.onProcessFinish(result);
    }
}
