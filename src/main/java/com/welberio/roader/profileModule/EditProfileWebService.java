/*
 * Sends a profile update in the background and parses the reply. doInBackground builds a JSON body
 * from five positional strings, posts it through GeneralHelper.performWebServiceCall to the
 * service's edit_profile task, and maps the reply to a NormalResponseEntity with Jackson.
 * onPostExecute then passes the result, or null on any failure, to the delegate on the main
 * thread.
 */
package com.welberio.roader.profileModule;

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

public class EditProfileWebService extends AsyncTask<String, Void, NormalResponseEntity>{
    /**
     * Must be set before the task finishes, because onPostExecute calls it without a check.
     */
    public AsyncEditProfileWebService delegate = null;
    @Override
    protected NormalResponseEntity doInBackground(String... params) {

        // If building the JSON fails, this stays null and the call is still made with it.
        String jsonParam = null;
        try {
            JSONObject param = new JSONObject();
            // The indexes follow the argument order of EditProfileActivity.onSaveClicked.
            param.put("email", params[0]);
            param.put("fullname", params[1]);
            param.put("contact", params[2]);
            param.put("senior_referal", params[3]);
            param.put("vcode", params[4]);
            jsonParam = param.toString();
            Log.i("json string", jsonParam);
        } catch (JSONException e){
            Log.e("log_tag", e.getMessage());
        }
        String response = GeneralHelper.performWebServiceCall("https://service.example/api-v1/android/customer/module_login.php?task=edit_profile",
                jsonParam, "POST");
        ObjectMapper mapper = new ObjectMapper();
        // A null reply, or a reply that Jackson cannot map, ends in a null return, which callers
        // treat as a failed call.
        if (response!=null){
            try {
                Log.d("response", response);
                return mapper.readValue(response, NormalResponseEntity.class);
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
    protected void onPostExecute(NormalResponseEntity normalResponseEntity) {
        delegate.onProcessFinish(normalResponseEntity);
    }
}
