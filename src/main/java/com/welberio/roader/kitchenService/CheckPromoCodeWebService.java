/*
 * Checks a promo code with a background POST to the promo module's promocode_check task.
 * doInBackground sends the code and vcode as JSON and maps the reply onto PromoCodeEntity, and
 * onPostExecute gives the entity, or null, to delegate on the UI thread.
 */
package com.welberio.roader.kitchenService;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welberio.roader.entities.PromoCodeEntity;
import com.welberio.roader.helpers.GeneralHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPromoCodeWebService extends AsyncTask<String, Void, PromoCodeEntity> {
    /**
     * Must be assigned before execute(), because onPostExecute calls it without checking for null.
     */
    public AsyncCheckPromoCodeWebService delegate = null;

    @Override
    protected PromoCodeEntity doInBackground(String... params) {

        String jsonParam = null;
        try {
            JSONObject json = new JSONObject();
            json.put("promocode", params[0]);
            json.put("vcode", params[1]);

            jsonParam = json.toString();
            Log.i("json string", jsonParam);
        } catch (JSONException e) {
            // jsonParam stays null in this case and the POST still goes out.
            Log.e("log_tag", e.getMessage());
        }

        String urlString = "https://backend.example/api-v1/android/customer/module_promo.php?task=promocode_check";
        String response = GeneralHelper.performWebServiceCall(urlString, jsonParam, "POST");


        ObjectMapper mapper = new ObjectMapper();
        if (response != null) {
            Log.d("response", response);

            try {
                return mapper.readValue(response, PromoCodeEntity.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The delegate receives null both when there is no reply and when the reply is malformed.
        return null;
    }

    @Override
    protected void onPostExecute(PromoCodeEntity result) {
        delegate.onProcessFinish(result);
    }
}
