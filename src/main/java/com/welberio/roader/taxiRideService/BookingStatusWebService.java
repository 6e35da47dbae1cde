/*
 * Background task that posts a booking reference and its verification code as JSON and parses the
 * reply into a BookingStatusEntity. It hands that entity to the delegate on the main thread, or
 * null on any failure.
 */
package com.welberio.roader.taxiRideService;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welberio.roader.entities.BookingStatusEntity;
import com.welberio.roader.helpers.GeneralHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingStatusWebService extends AsyncTask<String, Void, BookingStatusEntity> {

    /**
     * Must be set before the task finishes, because onPostExecute calls it without a null check.
     */
    public AsyncBookingStatusWebService delegate = null;

    @Override
    protected BookingStatusEntity doInBackground(String... strings) {
        String url = "https://api.example/api-v1/android/customer/module_booking.php?task=return_status";
        String param = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("booking_ref", strings[0]);
            jsonObject.put("vcode", strings[1]);
            param = jsonObject.toString();
            Log.i("json string", param);
        } catch (JSONException e) {
            Log.e("log_tag", e.getMessage());
        }
        String resp = GeneralHelper.performWebServiceCall(url, param, "POST");
        ObjectMapper om = new ObjectMapper();
        if (null != resp) {
            try {
                Log.d("response", resp);
                return om.readValue(resp, BookingStatusEntity.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached when there is no response or the reply could not be parsed.
        return null;
    }

    @Override
    protected void onPostExecute(BookingStatusEntity bookingStatusEntity) {
        delegate.onProcessFinish(bookingStatusEntity);
    }
}
