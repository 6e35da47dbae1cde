/*
 * Receives GCM push messages and turns each one into a system notification. onMessageReceived
 * reads the "message" extra and passes it to sendNotification. That method saves the message in
 * the "My_Prefs" preferences, chooses from the message text which screen a tap opens, and posts
 * the notification. A message containing "will come" also stores a booking reference in the
 * MyGlobal application object and opens ProfileActivity. Messages containing "Sorry, the driver"
 * open nothing, and all others open BroadcastMsgActivity.
 */
package com.welberio.roader.pushNotificationModule;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.welberio.roader.R;
import com.welberio.roader.helpers.MyGlobal;
import com.welberio.roader.profileModule.ProfileActivity;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // A Bundle without a "message" key gives null here. contains() then throws inside the try
        // below, so the tap target stays the empty intent.
        String message = data.getString("message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);
        if (from.startsWith("/topics/")) {

        }

        sendNotification(message);
    }


    private void sendNotification(String message) {

        SharedPreferences sPref = getSharedPreferences("My_Prefs", MODE_PRIVATE);
        SharedPreferences.Editor edit = sPref.edit();

        // Each new message overwrites the one stored earlier under the same key.
        edit.putString(getString(R.string.gcm_msg), message).commit();

        Intent intent = new Intent();   // no screen to open: the notification is still shown
        try {

            // This is tested first, so a message holding both this phrase and "will come" takes
            // this branch.
            if (message.contains("Sorry, the driver")) {

            } else if (message.contains("will come")) {
                MyGlobal global = (MyGlobal) getApplicationContext();
                // Takes the text between the first "(" and the first ")", so "Driver will come
                // (AB12)" gives "AB12". Without both brackets, substring throws before anything is
                // stored, and the catch keeps the empty intent.
                global.setBookingRef(message.substring(message.indexOf("(") + 1, message.indexOf(")")));
                intent = new Intent(this, ProfileActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent = new Intent(this, BroadcastMsgActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        } catch (Exception e) {

        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.roader_main_icon);


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.about_roader_icon)
                .setLargeIcon(largeIcon)
                .setContentTitle("Roader")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the id is fixed at 0, each new notification replaces the one still showing.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
