// Stand-in for Google's InstanceID (play-services-iid, not served here): tokens are made on the device (random)
// and kept in the app's private SharedPreferences, one per sender and scope, so the same token comes back.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid.stand_in";

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        synchronized (InstanceID.class) {
            String key = "token|" + authorizedEntity + "|" + scope;
            String token = prefs.getString(key, null);
            if (token == null) {
                token = getId() + ":" + random(105);
                prefs.edit().putString(key, token).commit();
            }
            return token;
        }
    }

    private String getId() {
        String id = prefs.getString("id", null);
        if (id == null) {
            id = random(8);
            prefs.edit().putString("id", id).commit();
        }
        return id;
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
