/*
 * Fetches the current cart contents for an order without blocking the UI thread. doInBackground
 * turns three positional strings into a JSON body and POSTs it to the total_order task. It maps
 * the reply onto CartContentEntity, and onPostExecute then passes the result, or null, to delegate
 * on the UI thread.
 */
package com.welberio.roader.kitchenService;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welberio.roader.entities.CartContentEntity;
import com.welberio.roader.helpers.GeneralHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CartContentWebService extends AsyncTask<String, Void, CartContentEntity> {
    /**
     * Has to be assigned before execute(), because onPostExecute calls it without a null check.
     */
    public AsyncCartContentWebService delegate = null;

    @Override
    protected CartContentEntity doInBackground(String... params) {

        String jsonParam = null;
        try {
            JSONObject json = new JSONObject();
            json.put("email", params[0]);
            json.put("order_ref", params[1]);
            json.put("vcode", params[2]);


            jsonParam = json.toString();
            Log.i("json string", jsonParam);
        } catch (JSONException e) {
            // On failure jsonParam remains null and the request is still sent.
            Log.e("log_tag", e.getMessage());
        }

        String urlString = "https://backend.example/api-v1/android/customer/module_kitchen.php?task=total_order";
        String response = GeneralHelper.performWebServiceCall(urlString, jsonParam, "POST");


        ObjectMapper mapper = new ObjectMapper();
        if (response != null) {
            Log.d("response", response);

            try {
                return mapper.readValue(response, CartContentEntity.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Returned when there is no response or any mapping error occurs.
        return null;
    }

    @Override
    protected void onPostExecute(CartContentEntity result) {
        delegate.onProcessFinish(result);
    }
}
