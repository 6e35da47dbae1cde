/*
 * Fetches the popup promo with a GET request off the UI thread and maps the JSON reply onto a
 * PopupPromoDetailsEntity. doInBackground makes the call through GeneralHelper and parses the
 * reply with Jackson. onPostExecute then passes the entity to delegate on the UI thread, so
 * delegate must be set before the task finishes. A missing response and a reply that fails to
 * parse both reach the delegate as null.
 */
package com.welberio.roader.promoModule;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welberio.roader.entities.PopupPromoDetailsEntity;
import com.welberio.roader.helpers.GeneralHelper;

import java.io.IOException;

public class PopupPromoWebService extends AsyncTask<String,Void,PopupPromoDetailsEntity> {
    public AsyncPopupPromoWebService delegate = null;

    @Override
    protected PopupPromoDetailsEntity doInBackground(String... args) {
        String baseUrl = "https://backend.example/api-v1/android/customer/module_promo.php?task=popup_promo";
        String jsonParam = "";
        String serviceType = "GET";
        PopupPromoDetailsEntity entitiesResult = null;

        String result = GeneralHelper.performWebServiceCall(baseUrl, jsonParam, serviceType);

        ObjectMapper mapper = new ObjectMapper();

        if (result != null) {
            // Jackson's parse and mapping exceptions extend IOException, so they must be caught
            // before it. All three only print the trace and leave entitiesResult null.
            try {

                // convert JSON string to entities object
                Log.d("response", result);
                entitiesResult = mapper.readValue(result, PopupPromoDetailsEntity.class);

            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return entitiesResult;
    }
    @Override
    protected void onPostExecute(PopupPromoDetailsEntity entity) {
        delegate.processFinish(entity);
    }
}
