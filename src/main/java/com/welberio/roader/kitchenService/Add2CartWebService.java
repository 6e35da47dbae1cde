/*
 * Sends one add-to-cart request off the UI thread and reports the outcome to a listener.
 * doInBackground packs eight positional strings into a JSON body, POSTs it through GeneralHelper
 * and maps the reply onto Add2CartEntity with Jackson, then onPostExecute hands that entity, or
 * null, to delegate.
 */
package com.welberio.roader.kitchenService;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welberio.roader.entities.Add2CartEntity;
import com.welberio.roader.helpers.GeneralHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Add2CartWebService extends AsyncTask<String, Void, Add2CartEntity> {
    /**
     * Has to be set before execute(), because onPostExecute calls it without a null check.
     */
    public AsyncAdd2CartWebService delegate = null;

    @Override
    protected Add2CartEntity doInBackground(String... params) {

        String jsonParam = null;
        try {
            JSONObject json = new JSONObject();
            json.put("email", params[0]);
            json.put("meal_id", params[1]);
            json.put("quantity", params[2]);
            json.put("note", params[3]);
            json.put("order_ref", params[4]);
            json.put("datetime", params[5]);
            json.put("order_tag", params[6]);
            json.put("vcode", params[7]);


            jsonParam = json.toString();
            Log.i("json string", jsonParam);
        } catch (JSONException e) {
            Log.e("log_tag", e.getMessage());
        }

        String urlString = "https://backend.example/api-v1/android/customer/module_kitchen.php?task=add_to_cart";
        String response = GeneralHelper.performWebServiceCall(urlString, jsonParam, "POST");


        ObjectMapper mapper = new ObjectMapper();
        if (response != null) {
            Log.d("response", response);

            try {
                return mapper.readValue(response, Add2CartEntity.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached both when there is no response and when the reply cannot be mapped, so the
        // delegate cannot tell these apart.
        return null;
    }

    @Override
    protected void onPostExecute(Add2CartEntity result) {
        delegate.onProcessFinish(result);
    }
}
