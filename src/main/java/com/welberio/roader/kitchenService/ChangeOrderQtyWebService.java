/*
 * Changes a meal's quantity in an order through a background POST to the update_meals task.
 * doInBackground builds the JSON body from four positional strings and maps the reply onto
 * ChangeMealQtyEntity. onPostExecute then hands the entity, or null, to delegate on the UI thread.
 */
package com.welberio.roader.kitchenService;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welberio.roader.entities.ChangeMealQtyEntity;
import com.welberio.roader.helpers.GeneralHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeOrderQtyWebService extends AsyncTask<String, Void, ChangeMealQtyEntity> {
    /**
     * Has to be set before execute(), because onPostExecute dereferences it directly.
     */
    public AsyncChangeOrderQtyWebService delegate = null;

    @Override
    protected ChangeMealQtyEntity doInBackground(String... params) {

        String jsonParam = null;
        try {
            JSONObject json = new JSONObject();
            json.put("quantity", params[0]);
            json.put("order_ref", params[1]);
            json.put("meal_id", params[2]);
            json.put("vcode", params[3]);


            jsonParam = json.toString();
            Log.i("json string", jsonParam);
        } catch (JSONException e) {
            // If this is hit, jsonParam stays null and is still passed to GeneralHelper.
            Log.e("log_tag", e.getMessage());
        }

        String urlString = "https://backend.example/api-v1/android/customer/module_kitchen.php?task=update_meals";
        String response = GeneralHelper.performWebServiceCall(urlString, jsonParam, "POST");


        ObjectMapper mapper = new ObjectMapper();
        if (response != null) {
            Log.d("response", response);

            try {
                return mapper.readValue(response, ChangeMealQtyEntity.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached when the response is null or when parsing fails.
        return null;
    }

    @Override
    protected void onPostExecute(ChangeMealQtyEntity result) {
        delegate.onProcessFinish(result);
    }
}
