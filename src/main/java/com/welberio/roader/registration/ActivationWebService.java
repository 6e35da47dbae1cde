/*
 * Posts an email, an activation code and a check code as JSON to activate a user, then parses the
 * reply into an ActivationEntity, off the UI thread. doInBackground builds the body, makes the
 * call through GeneralHelper and maps the reply with Jackson. onPostExecute hands the result to
 * delegate on the UI thread, so delegate must be set before the task ends. A missing response or
 * an unparseable reply reaches the delegate as null.
 */
package com.welberio.roader.registration;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welberio.roader.entities.ActivationEntity;
import com.welberio.roader.helpers.GeneralHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationWebService extends AsyncTask<String,Void,ActivationEntity> {
    public AsyncActivationWebService delegate = null;

    @Override
    protected ActivationEntity doInBackground(String... args) {
        String baseUrl = "https://backend.example/api-v1/android/customer/module_login.php?task=activate_user";
        String jsonParam = null;
        String serviceType = "POST";
        ActivationEntity entitiesResult = null;

        try {

            JSONObject dataToSend = new JSONObject();
            // execute must receive three strings, in the order email, activation code, check code.
            // A shorter argument list throws, because only JSONException is caught.
            dataToSend.put("email", args[0]);
            dataToSend.put("activation_code", args[1]);
            dataToSend.put("vcode", args[2]);

            jsonParam = dataToSend.toString();

        } catch (JSONException e) {
            Log.e("log_tag", e.getMessage());
        }

        // When building the JSON fails, jsonParam stays null and the request is still sent.
        String result = GeneralHelper.performWebServiceCall(baseUrl,jsonParam,serviceType);

        ObjectMapper mapper = new ObjectMapper();

        if (result != null) {
            // The two Jackson exceptions are subclasses of IOException and must be caught first.
            // Every branch leaves entitiesResult null.
            try {

                // convert JSON string to entities object
                Log.d("response", result);
                entitiesResult = mapper.readValue(result, ActivationEntity.class);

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
    protected void onPostExecute(ActivationEntity activationEntity) {
        delegate.onProcessFinish(activationEntity);
    }
}
