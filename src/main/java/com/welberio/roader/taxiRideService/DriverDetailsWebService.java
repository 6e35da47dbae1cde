/*
 * Background task that posts the booking reference and its verification code as JSON to the
 * driver-details endpoint. It parses the reply into a DriverDetailsEntity with Jackson and hands
 * it to the delegate on the UI thread. The result is null when the call returns nothing or the
 * reply cannot be parsed.
 */
package com.welberio.roader.taxiRideService;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welberio.roader.entities.DriverDetailsEntity;
import com.welberio.roader.helpers.GeneralHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverDetailsWebService extends AsyncTask<String, Void, DriverDetailsEntity> {

    /**
     * Must be assigned before the task finishes, because onPostExecute calls it without a null
     * check.
     */
    public AsyncDriverDetailsWebService delegate = null;

    @Override
    protected DriverDetailsEntity doInBackground(String... params) {

        DriverDetailsEntity driverDetailsEntity = null;

        JSONObject obj = null;
        String jsonParam = null;

        try {

            obj = new JSONObject();
            // The caller's first argument is sent as "booking_ref" and the second as "vcode".
            obj.put("booking_ref", params[0]);
            obj.put("vcode", params[1]);

            jsonParam = obj.toString();
            Log.i("json string", jsonParam);

        } catch (JSONException e) {
            Log.e("log_tag", e.getMessage());
        }

        // If building the JSON failed, jsonParam is still null when it is passed to the call.
        String result = GeneralHelper.performWebServiceCall("https://booking-api.example/api-v1/android/customer/module_booking.php?task=driver_details", jsonParam, "POST");

        ObjectMapper mapper = new ObjectMapper();

        if (result != null) {
        /*Read JSON response and print*/
            try {

                Log.d("response", result);
                // A parse, mapping or I/O error is only printed, and the entity stays null, which
                // the activity reports with a try-again toast.
                driverDetailsEntity = mapper.readValue(result, DriverDetailsEntity.class);

            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return driverDetailsEntity;
    }

    @Override
    protected void onPostExecute(DriverDetailsEntity driverDetailsEntity) {
        delegate.onProcessFinish(driverDetailsEntity);
    }

}
