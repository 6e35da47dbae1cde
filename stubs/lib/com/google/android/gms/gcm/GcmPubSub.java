// Stand-in for Google Cloud Messaging's GcmPubSub (play-services-gcm, not served here): keeps the topics a token
// is subscribed to in the app's private SharedPreferences; a topic name not of the form
// /topics/[a-zA-Z0-9-_.~%]{1,900} is refused with an IOException.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class GcmPubSub {

    private static final String PREFS = "com.google.android.gms.gcm.stand_in";
    private static final Pattern TOPIC = Pattern.compile("/topics/[a-zA-Z0-9-_.~%]{1,900}");

    private final SharedPreferences prefs;

    private GcmPubSub(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            throw new IOException("Invalid topic name: " + topic);
        }
        synchronized (GcmPubSub.class) {
            Set<String> topics = new HashSet<>(getTopics(registrationToken));
            topics.add(topic);
            prefs.edit().putStringSet("topics|" + registrationToken, topics).commit();
        }
    }

    /** The topics the token is subscribed to. */
    public Set<String> getTopics(String registrationToken) {
        return prefs.getStringSet("topics|" + registrationToken, new HashSet<String>());
    }
}
