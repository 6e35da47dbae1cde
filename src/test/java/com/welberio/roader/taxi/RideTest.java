/*
 * Runs the screens a customer sees once a driver has taken the booking: driver details, cancel and
 * feedback. Each test works against the fake booking server that ServerRule provides, whose first
 * stored booking is the one under test. open() books through TaxiFixture and advances the booking
 * with direct status calls. It can cancel the booking, then builds DriverDetailsActivity and waits
 * for the driver's name. It keeps the screen and its controller in fields so that the @After
 * method can cancel the screen's polling timer.
 */
package com.welberio.roader.taxi;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.welberio.roader.MainActivity;
import com.welberio.roader.R;
import com.welberio.roader.ServerRule;
import com.welberio.roader.helpers.MyGlobal;
import com.welberio.roader.taxiRideService.CancelRideActivity;
import com.welberio.roader.taxiRideService.DriverDetailsActivity;
import com.welberio.roader.taxiRideService.FeedbackActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.welberio.roader.taxi.TaxiFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
/** After a driver takes the booking: his details, the cancel screen and feedback. */
public class RideTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Set only by open() and the no-answer test. In the other tests it stays null, so stopTimer()
     * does nothing for them.
     */
    private DriverDetailsActivity screen;
    private ActivityController<DriverDetailsActivity> controller;

    /** A booking that a driver took, moved on by status calls, and canceled first if asked. */
    private DriverDetailsActivity open(int statusCalls, boolean canceled) throws Exception {
        MyGlobal g = customer();
        book(g, EMAIL, "1");
        statusCalls(g.getBookingRef(), statusCalls);
        if (canceled) {
            // The cancel is posted before the screen exists, so the screen's first poll already
            // sees a canceled booking.
            post("cancelbooking", new JSONObject().put("booking_ref", g.getBookingRef()).put("cancel_reason", "Car broke down"));
        }
        screen = (controller = Robolectric.buildActivity(DriverDetailsActivity.class).setup()).get();
        // Waits until the driver-details answer has filled the name, so the caller can read the
        // other fields at once.
        ServerRule.waitUntil(() -> text(R.id.driver_name_tv).length() > 0);
        return screen;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @After
    public void stopPolling() throws Exception {
        // Keeps a still-running timer from polling the server of the next test.
        stopTimer(screen);
    }

    @Test
    public void showsAndFollowsTheDriverCallsHimAndOpensTheCancelScreen() throws Exception {
        // Two calls are made first, so the screen's first poll is the third.
        DriverDetailsActivity a = open(2, false);
        assertEquals("BOOKING ID: " + ((MyGlobal) a.getApplication()).getBookingRef(), text(R.id.booking_ref_tv));
        assertEquals("Ahmad Faizal", text(R.id.driver_name_tv));
        assertEquals("WXY 1234", text(R.id.driver_plate_no_tv));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The map store belongs to the fake server. Its status_calls entry counts every status
        // request that booking has had.
        Map<String, String> b = rule.server.store.bookings.get(0);
        // Confirmed: the camera frames the driver, a step nearer, and the pickup.
        ServerRule.waitUntil(() -> "3".equals(b.get("status_calls")) && map[0] != null
                && Math.abs(map[0].getCameraPosition().target.latitude - (Double.parseDouble(b.get("driver_latitude")) + PICK_LAT) / 2) < 1e-9);

        a.findViewById(R.id.call_driver_btn).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialled is the one the server returns for the driver.
        assertEquals("tel:0123456701", call.getDataString());

        a.findViewById(R.id.buttonCancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the dialog's positive click posted to the main looper, so the cancel screen's
        // start is recorded before it is read.
        shadowOf(a.getMainLooper()).idle();
        assertEquals(CancelRideActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCompletedRideOpensFeedback() throws Exception {
        // The screen's first status call is the seventh: the ride is completed.
        DriverDetailsActivity a = open(6, false);
        // The start happens on a later poll answer, so the test waits for it instead of reading it
        // at once.
        ServerRule.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, a.findViewById(R.id.feedback_btn).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.button_ll).getVisibility());
        // The screen also finishes itself, so Back does not return to it.
        assertTrue(a.isFinishing());
    }

    @Test
    public void aCanceledRideGoesHome() throws Exception {
        // With the cancel posted in open(), the screen's first answer already carries the canceled
        // state.
        DriverDetailsActivity a = open(2, true);
        ServerRule.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("Booking canceled by driver...", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheScreenStopsFollowingTheDriver() throws Exception {
        open(2, false);
        Map<String, String> b = rule.server.store.bookings.get(0);
        // Call three is the screen's first poll; the test leaves once it has arrived.
        ServerRule.waitUntil(() -> "3".equals(b.get("status_calls")));
        screen.onBackPressed();
        controller.pause().stop().destroy();
        // The screen asked every five seconds while it was open.
        Thread.sleep(6000);
        assertEquals("3", b.get("status_calls"));
    }

    @Test
    public void withNoAnswerTheDriverDetailsSayTryAgain() throws Exception {
        MyGlobal g = customer();
        book(g, EMAIL, "1");
        statusCalls(g.getBookingRef(), 2);
        // Stopped before the screen is built, so its driver-details request gets no answer.
        rule.server.stop();
        // Stored in the field so that @After cancels this screen's timer too.
        screen = Robolectric.buildActivity(DriverDetailsActivity.class).setup().get();
        ServerRule.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReasonTappedCancelsTheBooking() throws Exception {
        MyGlobal g = customer();
        book(g, EMAIL, "1");
        statusCalls(g.getBookingRef(), 2);
        CancelRideActivity a = Robolectric.buildActivity(CancelRideActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.cancel_listView);
        // The reasons are asked for with the customer's e-mail, which the server knows from the booking.
        ServerRule.waitUntil(() -> lv.getAdapter() != null);
        assertEquals(4, lv.getCount());
        // A null view is enough here, because the list's click handler reads only the position.
        // Row 1 is the reason the server stores as the cancel reason checked below.
        lv.performItemClick(null, 1, 0);
        ServerRule.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("Your cancel reason sent successfully...", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Map<String, String> b = rule.server.store.bookings.get(0);
        assertEquals("canceled", b.get("booking_status"));
        assertEquals("I changed my plans", b.get("cancel_reason"));
    }

    @Test
    public void feedbackSendsBothAnswersAndTheShareButtonsSendTheirIntents() throws Exception {
        MyGlobal g = customer();
        book(g, EMAIL, "1");
        // Seven direct calls bring the booking to completed without any polling screen.
        assertEquals("completed", statusCalls(g.getBookingRef(), 7));
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        a.findViewById(R.id.share_on_facebook_btn).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.facebook.orca", share.getPackage());
        // The shared text carries the app's own store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.welberio.roader"));
        a.findViewById(R.id.share_on_twitter_btn).performClick();
        assertEquals("com.twitter.android", shadowOf(a).getNextStartedActivity().getPackage());

        ((RadioButton) a.findViewById(R.id.feedback_q1_yes_rb)).setChecked(true);
        ((RadioButton) a.findViewById(R.id.feedback_q2_no_rb)).setChecked(true);
        a.findViewById(R.id.submit_btn).performClick();
        ServerRule.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Map<String, String> b = rule.server.store.bookings.get(0);
        // The first question is stored as the text the screen shows, not as a key.
        assertEquals(((TextView) a.findViewById(R.id.feedback_q1_tv)).getText().toString(), b.get("quest1"));
        assertEquals("YES", b.get("answer1"));
        assertEquals("NO", b.get("answer2"));
    }
}
