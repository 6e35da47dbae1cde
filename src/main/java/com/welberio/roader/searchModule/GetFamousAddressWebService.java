/*
 * Background task that posts the customer's email and check value as JSON to the famous-location
 * endpoint and parses the reply into a list entity. The result goes to the delegate on the UI
 * thread.
 */
package com.welberio.roader.searchModule;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welberio.roader.entities.FamousAddressListEntity;
import com.welberio.roader.helpers.GeneralHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFamousAddressWebService extends AsyncTask<String, Void, FamousAddressListEntity> {

    public AsyncGetFamousAddressWebService delegate = null;

    @Override
    protected FamousAddressListEntity doInBackground(String... params) {
        // Builds a body of the form {"email": params[0], "vcode": params[1]}. If building it
        // throws, the body stays null and is still sent.
        JSONObject param = null;
        String jsonParam = null;
        try {
            param = new JSONObject();
            param.put("email", params[0]);
            param.put("vcode", params[1]);

            jsonParam = param.toString();
            Log.i("json string", jsonParam);
        } catch (JSONException e) {
            Log.e("log_tag", e.getMessage());
        }

        String response = GeneralHelper.performWebServiceCall("https://rideservice.example/api-v1/android/customer/module_famous.php?task=famous_location", jsonParam, "POST");

        ObjectMapper mapper = new ObjectMapper();
        if (response != null) {
            try {
                Log.d("response", response);
                // The full response is logged before parsing. Any parse or mapping error falls
                // through to the null return.
                return mapper.readValue(response, FamousAddressListEntity.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(FamousAddressListEntity famousAddressListEntity) {
        // Passes the result on unchanged, including null when there is no response or parsing
        // fails, so the delegate must handle null.
        delegate.onProcessFinish(famousAddressListEntity);
    }

}
