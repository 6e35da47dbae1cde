/*
 * Submits a new kitchen order through a background POST to the insert_new_order task.
 * doInBackground maps thirteen positional strings onto JSON keys and parses the reply as a
 * NormalResponseEntity. onPostExecute then hands that entity, or null, to delegate on the UI
 * thread.
 */
package com.welberio.roader.kitchenService;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welberio.roader.entities.NormalResponseEntity;
import com.welberio.roader.helpers.GeneralHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertNewOrderWebService extends AsyncTask<String, Void, NormalResponseEntity> {
    /**
     * Has to be set before execute(), because onPostExecute calls it without a null check.
     */
    public AsyncInsertNewOrderWebService delegate = null;

    @Override
    protected NormalResponseEntity doInBackground(String... params) {

        String jsonParam = null;
        try {
            JSONObject json = new JSONObject();
            json.put("email", params[0]);
            json.put("delivery_address", params[1]);
            json.put("delivery_latitude", params[2]);
            json.put("delivery_longitude", params[3]);
            json.put("delivery_time", params[4]);
            json.put("order_ref", params[5]);
            json.put("booking_tag", params[6]);
            json.put("note", params[7]);
            json.put("booking_type", params[8]);
            json.put("time", params[9]);
            json.put("promo_code", params[10]);
            json.put("point_redemption", params[11]);
            json.put("vcode", params[12]);


            jsonParam = json.toString();
            Log.i("json string", jsonParam);
        } catch (JSONException e) {
            // If building the body fails, jsonParam remains null and the order POST is still
            // attempted with it.
            Log.e("log_tag", e.getMessage());
        }

        String urlString = "https://backend.example/api-v1/android/customer/module_kitchen.php?task=insert_new_order";
        String response = GeneralHelper.performWebServiceCall(urlString, jsonParam, "POST");


        ObjectMapper mapper = new ObjectMapper();
        if (response != null) {
            Log.d("response", response);

            try {
                return mapper.readValue(response, NormalResponseEntity.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Null reaches the delegate both when no response arrives and when the reply does not map
        // onto the entity.
        return null;
    }

    @Override
    protected void onPostExecute(NormalResponseEntity result) {
        delegate.onProcessFinish(result);
    }
}
