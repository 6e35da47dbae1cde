/*
 * Posts a new customer's registration details as JSON and parses the reply into a RegisterEntity,
 * off the UI thread. RegisterActivity passes the name, mobile, email, IMEI and referral code, plus
 * GeneralHelper.md5 of those five concatenated in that order. It also acts as delegate: on
 * "success" it saves the details to preferences and opens VerificationActivity. onPostExecute
 * delivers the result on the UI thread. No response or a reply that fails to parse reaches the
 * delegate as null.
 */
package com.welberio.roader.registration;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welberio.roader.entities.RegisterEntity;
import com.welberio.roader.helpers.GeneralHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterWebService extends AsyncTask<String,Void,RegisterEntity>{
    public AsyncRegisterWebService delegate = null;

    @Override
    protected RegisterEntity doInBackground(String... args) {
        String baseUrl = "https://backend.example/api-v1/android/customer/module_login.php?task=register";
        String jsonParam = null;
        String serviceType = "POST";
        RegisterEntity entitiesResult = null;

        try {

            JSONObject dataToSend = new JSONObject();
            dataToSend.put("name", args[0]);
            // RegisterActivity builds the mobile from the country code field and the number with
            // one leading zero removed. For example, "(60)" and "0123456" give "+60123456".
            dataToSend.put("mobile", args[1]);
            dataToSend.put("email", args[2]);
            dataToSend.put("imei", args[3]);
            dataToSend.put("introducer_code", args[4]);
            dataToSend.put("vcode", args[5]);

            jsonParam = dataToSend.toString();
            Log.i("json string", jsonParam);

        } catch (JSONException e) {
            Log.e("log_tag", e.getMessage());
        }

        // If the JSON could not be built, jsonParam remains null and the call is still made.
        String result = GeneralHelper.performWebServiceCall(baseUrl,jsonParam,serviceType);

        ObjectMapper mapper = new ObjectMapper();

        if (result != null) {
            // Jackson's parse and mapping exceptions extend IOException, so they are caught ahead
            // of it. All three leave entitiesResult null.
            try {

                // convert JSON string to entities object
                Log.d("response", result);
                entitiesResult = mapper.readValue(result, RegisterEntity.class);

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
    protected void onPostExecute(RegisterEntity registerEntity) {
        delegate.onProcessFinish(registerEntity);
    }
}
