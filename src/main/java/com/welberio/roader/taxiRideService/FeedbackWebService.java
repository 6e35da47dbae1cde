/*
 * Background task that posts the booking reference, the two feedback questions with their answers,
 * and a verification code as JSON to the feedback endpoint. It parses the reply into a
 * NormalResponseEntity with Jackson and passes it to the delegate on the UI thread. It yields null
 * when there is no response or the reply cannot be parsed.
 */
package com.welberio.roader.taxiRideService;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welberio.roader.entities.NormalResponseEntity;
import com.welberio.roader.helpers.GeneralHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackWebService extends AsyncTask<String, Void, NormalResponseEntity> {

    /**
     * Read without a null check in onPostExecute, so it must be assigned before the task
     * completes.
     */
    public AsyncFeedbackWebService delegate = null;

    @Override
    protected NormalResponseEntity doInBackground(String... params) {

        NormalResponseEntity normalResponseEntity = null;

        JSONObject obj = null;
        String jsonParam = null;

        try {

            obj = new JSONObject();
            // The six arguments map in order to booking_ref, quest1, answer1, quest2, answer2 and
            // vcode; passing fewer than six throws ArrayIndexOutOfBoundsException here.
            obj.put("booking_ref", params[0]);
            obj.put("quest1",params[1]);
            obj.put("answer1",params[2]);
            obj.put("quest2",params[3]);
            obj.put("answer2", params[4]);
            obj.put("vcode", params[5]);

            jsonParam = obj.toString();
            Log.i("json string", jsonParam);

        } catch (JSONException e) {
            Log.e("log_tag", e.getMessage());
        }

        // If the JSON could not be built, jsonParam is still null at this point and is sent as is.
        String result = GeneralHelper.performWebServiceCall("https://booking-api.example/api-v1/android/customer/module_booking.php?task=feedback", jsonParam, "POST");

        ObjectMapper mapper = new ObjectMapper();

        if (result != null) {
        /*Read JSON response and print*/
            try {

                Log.d("response", result);
                // Any parse, mapping or I/O failure is only printed and leaves the entity null,
                // which FeedbackActivity reports as a try-again toast.
                normalResponseEntity = mapper.readValue(result, NormalResponseEntity.class);

            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return normalResponseEntity;
    }

    @Override
    protected void onPostExecute(NormalResponseEntity normalResponseEntity) {
        // Runs on the UI thread, so the delegate can show toasts and start activities.
        delegate.onProcessFinish(normalResponseEntity);
    }

}
