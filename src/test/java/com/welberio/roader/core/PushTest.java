/*
 * Checks push messaging under Robolectric. Running RegistrationIntentService must save a token in
 * preferences, send it to the stub server and subscribe it to the global topic. A token the server
 * refuses must be sent only once. The deliver helper pushes a message through MyGcmListenerService
 * and returns the intent inside the posted notification, so the last test can check which screen
 * each kind of message opens.
 */
package com.welberio.roader.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.gcm.GcmPubSub;
import com.welberio.roader.R;
import com.welberio.roader.ServerRule;
import com.welberio.roader.helpers.MyGlobal;
import com.welberio.roader.profileModule.ProfileActivity;
import com.welberio.roader.pushNotificationModule.BroadcastMsgActivity;
import com.welberio.roader.pushNotificationModule.MyGcmListenerService;
import com.welberio.roader.pushNotificationModule.RegistrationIntentService;
import com.welberio.stubserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends CoreTestBase {

    @Test
    public void registrationKeepsTheTokenOnTheServerAndSubscribesToGlobal() throws Exception {
        // The returned map is read again later to see what the server recorded for this customer.
        Map<String, String> customer = customer("active");
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent(app, RegistrationIntentService.class))
                .create().handleIntent();
        String token = pref(R.string.customer_gcm);
        assertFalse(token.isEmpty());
        // The upload can finish after handleIntent returns, so the check waits on the record
        // instead of asserting at once.
        ServerRule.waitUntil(() -> token.equals(customer.get("gcm_id")));
        assertTrue(GcmPubSub.getInstance(app).getTopics(token).contains("/topics/global"));
    }

    @Test
    public void aTokenTheServerRefusesIsNotSentAgainAndAgain() throws Exception {
        customer("active");
        AtomicInteger sent = new AtomicInteger();
        // The handler answers store_gcm.php with a refusal and counts every call, so any resend
        // would push the count past one.
        rule.server.on("store_gcm.php", req -> {
            sent.incrementAndGet();
            return Store.reply("failure", "Try again later.");
        });
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent(app, RegistrationIntentService.class))
                .create().handleIntent();
        ServerRule.waitUntil(() -> sent.get() > 0);
        // Twenty rounds of main-looper idling with 25 ms sleeps leave about half a second for a
        // retry to be posted and sent before the count is checked.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(1, sent.get());
    }

    private Intent deliver(String message) {
        // The intent has the form of a GCM topic message on the global topic; only the message
        // extra carries the text.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "/topics/global").putExtra("message", message);
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
        // The notification is looked up by id 0, and both its text and the gcm_msg preference must
        // equal the message exactly.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals(message, shadowOf(n).getContentText().toString());
        assertEquals(message, pref(R.string.gcm_msg));
        // The saved intent is the one wrapped in the notification's PendingIntent, so the target
        // screen can be checked without launching it.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void eachKindOfMessageIsShownAndOpensItsScreen() {
        // A message ending in a reference in parentheses opens ProfileActivity, and the reference
        // (TX1001 here) is stored on the application object.
        Intent open = deliver("Your driver Ahmad will come in 5 minutes (TX1001)");
        assertEquals(ProfileActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("TX1001", ((MyGlobal) app).getBookingRef());

        open = deliver("Sorry, the driver could not take your booking.");
        // A refusal message gets an intent with no component, so tapping it names no screen of the
        // app.
        assertNull(open.getComponent());

        open = deliver("Hari Raya promo: 20% off all rides this week");
        assertEquals(BroadcastMsgActivity.class.getName(), open.getComponent().getClassName());
        // The broadcast screen is started from the notification's own intent to check it shows the
        // full text.
        BroadcastMsgActivity screen = Robolectric.buildActivity(BroadcastMsgActivity.class, open).setup().get();
        assertEquals("Hari Raya promo: 20% off all rides this week",
                ((TextView) screen.findViewById(R.id.broadcast_msg_tv)).getText().toString());
    }
}
