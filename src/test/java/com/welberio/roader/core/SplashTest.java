/*
 * Covers SplashActivity's startup. With Play Services installed it starts
 * RegistrationIntentService. It loads the startup popup and three service flags from the stub
 * server into MyGlobal. It then either shows the popup and waits for OK, or opens MainActivity
 * after a delay. Looper time is advanced by hand with idleFor, so the delays are tested without
 * waiting in real time.
 */
package com.welberio.roader.core;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.welberio.roader.MainActivity;
import com.welberio.roader.R;
import com.welberio.roader.ServerRule;
import com.welberio.roader.SplashActivity;
import com.welberio.roader.helpers.MyGlobal;
import com.welberio.roader.pushNotificationModule.RegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends CoreTestBase {

    @Test
    public void popupWithStatusOneShowsAndItsOkOpensHome() throws Exception {
        installPlayServices();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The popup comes from a server reply, so the test waits for a dialog before reading it.
        ServerRule.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Taxi rides and home-cooked meals, now in one app.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        MyGlobal global = (MyGlobal) app;
        // Joining the three flags lets one assertion check ride 1, delivery 0 and on-demand 1.
        assertEquals("1" + "0" + "1", global.getRideStatus() + global.getDeliveryStatus() + global.getOnDemandStatus());

        // After three seconds of looper time the on-demand image shows, yet no activity starts
        // while the popup is open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.roader_on_demand_iv).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The positive button is what moves on: once the looper runs, MainActivity opens and the
        // splash finishes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutPopupHomeOpensAfterTheDelay() throws Exception {
        // Switching off each startup popup and its ride flag before the activity is built means no
        // dialog should appear.
        for (Map<String, Object> popup : rule.server.store.list("popups")) {
            if ("startup".equals(popup.get("service_type"))) {
                popup.put("status", "0");
                popup.put("ride_status", "0");
            }
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MyGlobal global = (MyGlobal) app;
        // Waiting on both flags shows the server's reply has been applied before time is advanced.
        ServerRule.waitUntil(() -> "0".equals(global.getRideStatus()) && "1".equals(global.getOnDemandStatus()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Passes whether no dialog was ever made or one exists but is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(MainActivity.class.getName(), next(splash));
    }
}
