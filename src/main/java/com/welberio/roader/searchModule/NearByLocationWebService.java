/*
 * Background task that sends coordinates, a maximum distance and customer credentials as a JSON
 * POST to a nearby-address endpoint, and maps the JSON reply with Jackson into a
 * NearByLocationAddListEntity. The parsed entity, or null on any failure, is passed to delegate on
 * the main thread. Callers must set delegate before execute and pass five strings in this order:
 * latitude, longitude, max_dist, email, vcode.
 */
package com.welberio.roader.searchModule;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welberio.roader.entities.NearByLocationAddListEntity;
import com.welberio.roader.helpers.GeneralHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NearByLocationWebService extends AsyncTask<String, Void, NearByLocationAddListEntity> {
    public AsyncNearByLocationWebService delegate = null;
    @Override
    protected NearByLocationAddListEntity doInBackground(String... params) {
        // If building the JSON fails, jsonParam stays null and the request is still sent with it.
        String jsonParam = null;
        try {
            JSONObject param = new JSONObject();
            param.put("lat", params[0]);
            param.put("long", params[1]);
            param.put("max_dist",params[2]);
            param.put("email",params[3]);
            param.put("vcode",params[4]);
            jsonParam = param.toString();
            Log.i("json string", jsonParam);

        } catch (JSONException e) {
            Log.e("log_tag", e.getMessage());
        }
        String response = GeneralHelper.performWebServiceCall("https://api.app-backend.example/location/searchAddrNearby.php", jsonParam, "POST");
        ObjectMapper mapper = new ObjectMapper();
        try {
            // A null response, or any parse or mapping error, falls through to the final return
            // null.
            if (response != null) {
                Log.d("response", response);
                return mapper.readValue(response, NearByLocationAddListEntity.class);
            }
        } catch (JsonParseException e) {
                e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
    @Override
    protected void onPostExecute(NearByLocationAddListEntity nearByLocationAddListEntity) {
        // Runs on the main thread; delegate must be set, and it also receives null results.
        delegate.onProcessFinish(nearByLocationAddListEntity);
    }
}
