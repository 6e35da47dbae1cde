/*
 * Posts an order-status update to the kitchen API and parses the JSON reply into an
 * UpdateOrderStatusEntity with Jackson. The five string arguments are positional: transaction id,
 * order reference, third-party transaction id, payment channel and verification code. The request
 * runs on the AsyncTask background thread, and the result is handed to the delegate on the main
 * thread; it is null when there is no reply or the reply cannot be parsed.
 */
package com.welberio.roader.kitchenService;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welberio.roader.entities.UpdateOrderStatusEntity;
import com.welberio.roader.helpers.GeneralHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateOrderStatusWebService extends AsyncTask<String, Void, UpdateOrderStatusEntity> {
    /**
     * The caller must set this before the task completes, because onPostExecute calls it
     * unconditionally.
     */
    public AsyncUpdateOrderStatusWebService delegate = null;

    protected UpdateOrderStatusEntity doInBackground(String... args) {
        String json_string = null;
        try {
            JSONObject data = new JSONObject();
            data.put("txn_id", args[0]);
            data.put("order_ref", args[1]);
            data.put("third_party_txn_id", args[2]);
            data.put("payment_channel", args[3]);
            data.put("vcode", args[4]);
            json_string = data.toString();
            Log.i("json string", json_string);
        } catch (JSONException e) {
            Log.e("log_tag", e.getMessage());
        }

        String response = GeneralHelper.performWebServiceCall("https://api.example/api-v1/android/customer/module_kitchen.php?task=update_order_status",
                json_string, "POST");

        ObjectMapper mapper = new ObjectMapper();
        if (response != null) {
            try {
                Log.d("response", response);
                // The reply's fields must map onto UpdateOrderStatusEntity; any parse or mapping
                // error is logged and falls through to return null.
                return mapper.readValue(response, UpdateOrderStatusEntity.class);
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

    protected void onPostExecute(UpdateOrderStatusEntity results) {
        delegate.onProcessFinish(results);
    }
}
