// Stand-in for Google Cloud Messaging's GoogleCloudMessaging (play-services-gcm, not served here): the scope
// asked for when getting a GCM token from InstanceID.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
