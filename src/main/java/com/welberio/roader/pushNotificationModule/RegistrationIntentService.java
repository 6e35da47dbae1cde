package com.welberio.roader.pushNotificationModule;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.welberio.roader.R;
import com.welberio.roader.entities.NormalResponseEntity;
import com.welberio.roader.helpers.GeneralHelper;

import java.io.IOException;

public class RegistrationIntentService extends IntentService implements AsyncStoreGcmWebService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    SharedPreferences sPref;
    String token = "";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sPref = getSharedPreferences("My_Prefs", MODE_PRIVATE);

        try {
            token = sPref.getString(getString(R.string.customer_gcm), "");        //  GCM Token
            InstanceID instanceID = InstanceID.getInstance(this);
            token = instanceID.getToken("YOUR_GCM_SENDER_ID",
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);


            // Send the token to the application server.
            sendRegistrationToServer(token);

            sPref.edit().putString(getString(R.string.customer_gcm), token).commit();

            // Subscribe to topic channel's
            subscribeTopics(token, "/topics/");

            // Log it
            Log.i(TAG, "GCM Registration Token received");
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sendRegistrationToServer(token);
        }
    }

    private void sendRegistrationToServer(String token) {
        String email = sPref.getString(getString(R.string.customer_email), "");
        String vCode = GeneralHelper.md5(email + token);

        StoreGcmWebService thread = new StoreGcmWebService();
        thread.execute(email, token, vCode);
        thread.delegate = this;
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token, String prefix) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, prefix + topic, null);
        }
    }

    @Override
    public void onProcessFinish(NormalResponseEntity result) {
        // A token the server did not take is sent again at the next start, not over and over now.
        if (result == null)
            Log.d(TAG, "GCM token not stored on the server");
        else if (!result.status.equalsIgnoreCase("success"))
            Log.d(TAG, "GCM token not stored on the server: " + result.reason);
    }
}
