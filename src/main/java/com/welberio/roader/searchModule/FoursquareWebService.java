/*
 * Background task that runs a venue search by text and hands the parsed response to its delegate
 * on the UI thread.
 */
package com.welberio.roader.searchModule;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welberio.roader.entities.FoursquareEntity;
import com.welberio.roader.helpers.GeneralHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FoursquareWebService extends AsyncTask<String, Void, FoursquareEntity> {
    public AsyncFoursquare delegate = null;

    @Override
    protected FoursquareEntity doInBackground(String... params) {
        // Only the first argument is used as the search text.
        String query = params[0];
        // encode the user text so it cannot add or alter request parameters
        try {
            // If encoding fails, the raw text is used unchanged.
            query = URLEncoder.encode(String.valueOf(query), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FoursquareEntity foursquareEntity = new FoursquareEntity();
        ObjectMapper mapper = new ObjectMapper();
        String url = "https://api.foursquare.com/v2/venues/search?client_id=YOUR_FOURSQUARE_CLIENT_ID&client_secret=YOUR_FOURSQUARE_CLIENT_SECRET&v=20130815&near=Kuala Lumpur, MY&query=" + query;
        // Replaces the spaces left in the fixed part of the URL; spaces in the encoded query have
        // already become "+".
        url = url.trim().replace(" ","%20");
        // The logged copy masks the client_secret value.
        Log.d("FOURSQUARE_URL", url.replaceAll("client_secret=[^&]*", "client_secret=***"));
        String response = GeneralHelper.performWebServiceCall(url, "", "GET");

        foursquareEntity = null;

        if (response != null)
        {
            try {
                foursquareEntity = mapper.readValue(response, FoursquareEntity.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Returns a newly built entity instead of null when the call or parsing fails, so the
        // delegate is still called and can fall back to its no-result handling.
        if (foursquareEntity != null)
            return foursquareEntity;
        else
            return new FoursquareEntity();
    }

    @Override
    protected void onPostExecute(FoursquareEntity foursquareEntity) {
        if (foursquareEntity != null)
            delegate.processFinish(foursquareEntity);
    }
}
