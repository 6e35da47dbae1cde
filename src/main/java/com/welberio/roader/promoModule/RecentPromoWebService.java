/*
 * Fetches the recent promo list with a GET request off the UI thread and maps the JSON reply onto
 * a PromoListEntity. doInBackground calls the server through GeneralHelper and parses the reply
 * with Jackson. onPostExecute passes the result to delegate on the UI thread, so delegate must be
 * assigned before the task completes. A missing response or an unparseable reply is delivered as
 * null.
 */
package com.welberio.roader.promoModule;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welberio.roader.entities.PromoListEntity;
import com.welberio.roader.helpers.GeneralHelper;

import java.io.IOException;

public class RecentPromoWebService extends AsyncTask<String,Void,PromoListEntity> {

    public AsyncRecentPromoWebService delegate = null;

    @Override
    protected PromoListEntity doInBackground(String... args) {
        String baseUrl = "https://backend.example/api-v1/android/customer/module_promo.php?task=recent_promo";
        String jsonParam = "";
        String serviceType = "GET";
        PromoListEntity entitiesResult = null;

        String result = GeneralHelper.performWebServiceCall(baseUrl, jsonParam, serviceType);

        ObjectMapper mapper = new ObjectMapper();

        if (result != null) {
            // JsonParseException and JsonMappingException are subclasses of IOException and must
            // precede it. Each handler leaves entitiesResult null.
            try {

                // convert JSON string to entities object
                Log.d("response", result);
                entitiesResult = mapper.readValue(result, PromoListEntity.class);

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
    protected void onPostExecute(PromoListEntity entity) {
        delegate.onProcessFinish(entity);
    }
}
