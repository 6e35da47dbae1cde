/*
 * Fetches a customer's booking list in the background for either booking fragment. The first
 * argument picks the server task in the query string. The second and third become the email and
 * vcode in the JSON body. The reply is mapped to a ListOfBookingEntity with Jackson and handed to
 * the delegate on the main thread, with null when the call or parsing fails.
 */
package com.welberio.roader.profileModule;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welberio.roader.entities.ListOfBookingEntity;
import com.welberio.roader.helpers.GeneralHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ListOfBookingWebService extends AsyncTask<String, Void, ListOfBookingEntity>{
    /**
     * Must be assigned before the task completes, since onPostExecute calls it with no null check.
     */
    public AsyncListOfBookingWebService delegate = null;
    @Override
    protected ListOfBookingEntity doInBackground(String... params) {
        // If the JSON cannot be built, this stays null and the request is still sent.
        String jsonParam = null;
        try {
            JSONObject param = new JSONObject();
            param.put("email", params[1]);
            param.put("vcode", params[2]);
            jsonParam = param.toString();
            Log.i("json string", jsonParam);
        } catch (JSONException e){
            Log.e("log_tag", e.getMessage());
        }
        // The task name is appended as is, so "history" requests the task=history variant of the
        // booking endpoint.
        String response = GeneralHelper.performWebServiceCall("https://service.example/api-v1/android/customer/module_booking.php?task="+params[0],
                jsonParam, "POST");
        ObjectMapper mapper = new ObjectMapper();
        // A null reply or a mapping error leads to the null return below, which the fragments show
        // as "No booking found...".
        if (response!=null){
            try {
                Log.d("response", response);
                return mapper.readValue(response, ListOfBookingEntity.class);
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
    protected void onPostExecute(ListOfBookingEntity listOfBookingEntity) {
        delegate.onProcessFinish(listOfBookingEntity);
    }
}
