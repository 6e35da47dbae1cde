/*
 * Drives the taxi broadcasting screen while a driver is sought: each test books through the
 * fixture, opens BroadcastingOrderActivity and lets the screen poll the server, then checks which
 * screen it leads to and what the server stored. The PhoneGeocoder shadow answers address lookups
 * from points the tests feed it. Each opened screen's fragment is recorded, so that stopPolling
 * can hand it to stopTimer once the test ends.
 */
package com.welberio.roader.taxi;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.welberio.roader.MainActivity;
import com.welberio.roader.R;
import com.welberio.roader.ServerRule;
import com.welberio.roader.helpers.MyGlobal;
import com.welberio.roader.taxiRideService.BroadcastingOrderActivity;
import com.welberio.roader.taxiRideService.DriverDetailsActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.welberio.roader.taxi.TaxiFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public class BroadcastingOrderTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Holds the fragment of every screen opened; the second test opens two screens and so leaves
     * two entries.
     */
    private final List<Fragment> screens = new ArrayList<>();

    private BroadcastingOrderActivity open(Intent intent) {
        BroadcastingOrderActivity a = Robolectric.buildActivity(BroadcastingOrderActivity.class, intent).setup().get();
        screens.add(a.getSupportFragmentManager().findFragmentById(R.id.broadcasting_order_fragment));
        return a;
    }

    /**
     * JUnit runs this even when a test fails, so each screen's timer is stopped either way.
     */
    @After
    public void stopPolling() throws Exception {
        for (Fragment f : screens) {
            stopTimer(f);
        }
    }

    @Test
    public void aDriverTakingTheBookingOpensHisDetails() throws Exception {
        MyGlobal g = customer();
        book(g, EMAIL, "1");
        assertEquals("pending", statusCalls(g.getBookingRef(), 1));
        // Opened with a null Intent, the screen still shows the pickup address of the booking just
        // made.
        BroadcastingOrderActivity a = open(null);
        assertEquals(PICK_ADDR, ((TextView) a.findViewById(R.id.from_tv)).getText().toString());
        // The screen's first status call is the second: a driver takes the booking.
        ServerRule.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DriverDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The driver's latitude is passed on as an extra, taken from the server's record of the
        // booking.
        assertEquals(rule.server.store.bookings.get(0).get("driver_latitude"), next.getStringExtra("driverLatitude"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void withNoDriverFreeItCountsDownThenBooksAgainWithTipsOrCancels() throws Exception {
        MyGlobal g = customer();
        // The only Teks1M driver is on another ride.
        assertEquals("confirmed", statusCalls(book(null, "other@example.com", "0"), 2));
        book(g, EMAIL, "0");
        BroadcastingOrderActivity a = open(null);
        TextView countDown = a.findViewById(R.id.count_down_tv);
        // After two seconds the count is below 30 and the after-broadcast panel is still hidden;
        // 29 more seconds, 31 in all, end the countdown.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(Integer.parseInt(countDown.getText().toString()) < 30);
        assertEquals(View.GONE, a.findViewById(R.id.after_broadcasting_ll).getVisibility());
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals("done!", countDown.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.after_broadcasting_ll).getVisibility());
        // The booking stays pending after the countdown ends.
        assertEquals("pending", rule.server.store.bookings.get(1).get("booking_status"));

        TextView tips = a.findViewById(R.id.tips_textview);
        // Minus at 0 only shows a toast; the following plus, plus, minus leave 1, which is also
        // stored in MyGlobal.
        a.findViewById(R.id.minus_tips_tv).performClick();
        assertEquals("Tips can't be less than RM 0", ShadowToast.getTextOfLatestToast());
        assertEquals("0", tips.getText().toString());
        a.findViewById(R.id.plus_tips_tv).performClick();
        a.findViewById(R.id.plus_tips_tv).performClick();
        a.findViewById(R.id.minus_tips_tv).performClick();
        assertEquals("1", tips.getText().toString());
        assertEquals("1", g.getTips());

        a.findViewById(R.id.book_again_btn).performClick();
        ServerRule.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(BroadcastingOrderActivity.class.getName(), again.getComponent().getClassName());
        // There are still two bookings, because booking again updates the existing record under
        // the same ref, now with tips of 1.
        assertEquals(2, rule.server.store.bookings.size());
        Map<String, String> b = rule.server.store.bookings.get(1);
        assertEquals(g.getBookingRef(), b.get("booking_ref"));
        assertEquals("1", b.get("tips"));

        BroadcastingOrderActivity second = open(again);
        // The restarted screen carries the tip over from the first one.
        assertEquals("1", ((TextView) second.findViewById(R.id.tips_textview)).getText().toString());
        second.findViewById(R.id.buttonCancel).performClick();
        // Cancelling returns to the main screen and finishes this one.
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }
}
