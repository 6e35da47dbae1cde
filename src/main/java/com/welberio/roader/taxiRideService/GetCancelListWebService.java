/*
 * Background task that posts two string arguments as JSON to the cancel-reason endpoint and parses
 * the reply into a CancelListEntity with Jackson. The result is handed to the delegate on the UI
 * thread. It is null when the call yields no response or parsing fails.
 */
package com.welberio.roader.taxiRideService;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welberio.roader.entities.CancelListEntity;
import com.welberio.roader.helpers.GeneralHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCancelListWebService extends AsyncTask<String, Void, CancelListEntity> {

    /**
     * Must be set before the task finishes, because onPostExecute dereferences it directly.
     */
    public AsyncGetCancelListWebService delegate = null;

    @Override
    protected CancelListEntity doInBackground(String... params) {

        CancelListEntity cancelListEntity = null;

        JSONObject obj = null;
        String jsonParam = null;

        try {

            obj = new JSONObject();
            // The first argument is sent under "email" and the second under "vcode", so callers
            // must pass them in that order.
            obj.put("email", params[0]);
            obj.put("vcode", params[1]);

            jsonParam = obj.toString();
            Log.i("json string", jsonParam);

        } catch (JSONException e) {
            Log.e("log_tag", e.getMessage());
        }

        // A failure while building the JSON leaves jsonParam null, and that null is passed to the
        // call unchanged.
        String result = GeneralHelper.performWebServiceCall("https://booking-api.example/api-v1/android/customer/module_booking.php?task=cancel_reason", jsonParam, "POST");

        ObjectMapper mapper = new ObjectMapper();

        if (result != null) {
        /*Read JSON response and print*/
            try {

                Log.d("response", result);
                // Any Jackson parse or mapping error, or an I/O error, is only printed, and the
                // method then returns null.
                cancelListEntity = mapper.readValue(result, CancelListEntity.class);

            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return cancelListEntity;
    }

    @Override
    protected void onPostExecute(CancelListEntity cancelListEntity) {
        // Called on the UI thread with the parsed entity, or with null after any failure.
        delegate.onProcessFinish(cancelListEntity);
    }

}
