/*
 * Posts an email and a check code as JSON to ask the server to send the activation code again,
 * then parses the reply into a NormalResponseEntity, off the UI thread. doInBackground builds the
 * body, calls the server through GeneralHelper and maps the reply with Jackson. onPostExecute
 * passes the result to delegate on the UI thread, so delegate must be assigned before the task
 * completes. A missing or unparseable reply is delivered as null.
 */
package com.welberio.roader.registration;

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

public class ResendActivationCodeWebService extends AsyncTask<String,Void,NormalResponseEntity> {

    public AsyncResendActiveCodeWebService delegate = null;

    @Override
    protected NormalResponseEntity doInBackground(String... args) {
        String baseUrl = "https://backend.example/api-v1/android/customer/module_login.php?task=request_acode";
        String jsonParam = null;
        String serviceType = "POST";
        NormalResponseEntity entitiesResult = null;

        try {

            JSONObject dataToSend = new JSONObject();
            // execute must receive two strings, email then check code. Fewer throw out of
            // doInBackground, since only JSONException is caught.
            dataToSend.put("email", args[0]);
            dataToSend.put("vcode", args[1]);
            jsonParam = dataToSend.toString();
            Log.i("json string", jsonParam);

        } catch (JSONException e) {
            Log.e("log_tag", e.getMessage());
        }

        // A failure while building the JSON leaves jsonParam null, and the request still goes out.
        String result = GeneralHelper.performWebServiceCall(baseUrl, jsonParam, serviceType);

        ObjectMapper mapper = new ObjectMapper();

        if (result != null) {
            // JsonParseException and JsonMappingException extend IOException and must come before
            // it. Each handler leaves entitiesResult null.
            try {

                // convert JSON string to entities object
                Log.d("response", result);
                entitiesResult = mapper.readValue(result, NormalResponseEntity.class);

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
    protected void onPostExecute(NormalResponseEntity normalResponseEntity) {
        delegate.onProcessFinish(normalResponseEntity);
    }
}
