/*
 * Takes six string params. Indexes 0–3 and 5 go into the JSON body, and index 4 is appended to the
 * base URL as the script path. The vcode is an MD5 over the body fields. The request runs on a
 * worker thread. The parsed NormalResponseEntity is only logged in onPostExecute, and no listener
 * is notified.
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

/**
 * Sends a claim of the share-to-earn commission to the bank account given.
 * params: bank name, account holder name, account number, amount, the script ("module_redeempoint.php"), e-mail.
 * ClaimActivity does not wait for the answer, so it is only logged.
 */
public class SendEarnEmailWebService extends AsyncTask<String, Void, NormalResponseEntity> {

    @Override
    protected NormalResponseEntity doInBackground(String... params) {

        // If the JSON cannot be built, this stays null and an empty POST body is sent.
        String jsonParam = null;
        try {
            JSONObject param = new JSONObject();
            param.put("bank_name", params[0]);
            param.put("account_name", params[1]);
            param.put("account_no", params[2]);
            param.put("amount", params[3]);
            // Index 4 is skipped on purpose, because it is the script path used in the URL below.
            param.put("email", params[5]);
            // The fields are joined with no separator, in the order bank, holder, account number,
            // amount, e-mail. Reordering them changes every vcode.
            param.put("vcode", GeneralHelper.md5(params[0] + params[1] + params[2] + params[3] + params[5]));
            jsonParam = param.toString();
            Log.i("json string", jsonParam);
        } catch (JSONException e){
            Log.e("log_tag", e.getMessage());
        }
        // The script name is concatenated straight onto the path, so it must not start with a
        // slash.
        String response = GeneralHelper.performWebServiceCall("https://service.example/api-v1/android/customer/" + params[4],
                jsonParam, "POST");
        ObjectMapper mapper = new ObjectMapper();
        if (response!=null){
            try {
                Log.d("response", response);
                // Any Jackson or IO failure falls through to return null.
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
        // Null means the request, the status or the parsing failed; otherwise the server's status
        // and reason are logged.
        Log.d("SendEarnEmail", normalResponseEntity == null ? "no answer" : normalResponseEntity.status + " " + normalResponseEntity.reason);
    }
}
