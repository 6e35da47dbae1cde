/*
 * Fetches popup details for one service type through a background POST to the promo module's
 * popup_per_service task. It sends only service_type, with no vcode, maps the reply onto
 * PopupEntity, and onPostExecute forwards the entity, or null, to delegate.
 */
package com.welberio.roader.kitchenService;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welberio.roader.entities.PopupEntity;
import com.welberio.roader.helpers.GeneralHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPopupDetailsWebService extends AsyncTask<String, Void, PopupEntity> {
    /**
     * Must be assigned before execute(), since onPostExecute calls it without a null check.
     */
    public AsyncGetPopupDetailsWebService delegate = null;

    @Override
    protected PopupEntity doInBackground(String... params) {

        String jsonParam = null;
        try {
            JSONObject json = new JSONObject();
            json.put("service_type", params[0]);


            jsonParam = json.toString();
            Log.i("json string", jsonParam);
        } catch (JSONException e) {
            // jsonParam stays null in this case and is still sent.
            Log.e("log_tag", e.getMessage());
        }

        String urlString = "https://backend.example/api-v1/android/customer/module_promo.php?task=popup_per_service";
        String response = GeneralHelper.performWebServiceCall(urlString, jsonParam, "POST");


        ObjectMapper mapper = new ObjectMapper();
        if (response != null) {
            Log.d("response", response);

            try {
                return mapper.readValue(response, PopupEntity.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The delegate gets null when there is no response or when parsing fails.
        return null;
    }

    @Override
    protected void onPostExecute(PopupEntity result) {
        delegate.onProcessFinish(result);
    }
}
