/*
 * Drives TaxiRideBookingActivity through a whole booking and through its fare and pickup-later
 * checks. It uses the fake server, the PhoneGeocoder shadow and Robolectric's location manager.
 * open() builds the screen and waits for its GoogleMap, which the tests then move directly to act
 * like a user dragging the map. The destination comes from a real SearchActivity built from the
 * intent the screen started. The test hands that screen's result back by hand, as the system
 * would. type() fills the text dialogs, and pickLater() calls the date and time callbacks directly
 * in the order the pickers would.
 */
package com.welberio.roader.taxi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.welberio.roader.R;
import com.welberio.roader.ServerRule;
import com.welberio.roader.helpers.MyGlobal;
import com.welberio.roader.searchModule.SearchActivity;
import com.welberio.roader.taxiRideService.BroadcastingOrderActivity;
import com.welberio.roader.taxiRideService.TaxiRideBookingActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

import static com.welberio.roader.taxi.TaxiFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public class TaxiRideBookingTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * A one-slot array, so the getMapAsync lambda can store the map for the tests to use.
     */
    private final GoogleMap[] map = new GoogleMap[1];

    private TaxiRideBookingActivity open() throws Exception {
        TaxiRideBookingActivity a = Robolectric.buildActivity(TaxiRideBookingActivity.class).setup().get();
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        ServerRule.waitUntil(() -> map[0] != null);
        return a;
    }

    private static String text(TaxiRideBookingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void booksATaxiWithAddressesFromTheMapThePhoneAndTheSearchScreen() throws Exception {
        MyGlobal g = customer();
        TaxiRideBookingActivity a = open();
        assertEquals(PICK_ADDR, text(a, R.id.from_tv));
        // The taxi service's popup ("101").
        ServerRule.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Budget and Teks1M taxis, day and night fares.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // The my-location button moves the pickup to where the phone is.
        PhoneGeocoder.feed(3.1300, 101.6710, "1 Jalan Telawi 1, Bangsar Baru, 59100 Kuala Lumpur");
        // The time is set to now, so the fix counts as current for any age check.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(3.1300);
        here.setLongitude(101.6710);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The my-location button is the first ImageButton found depth-first under the map
        // fragment's view.
        find(a.getSupportFragmentManager().findFragmentById(R.id.map).getView(), ImageButton.class).performClick();
        ServerRule.waitUntil(() -> text(a, R.id.from_tv).startsWith("1 Jalan Telawi"));
        // The button moves the stored pickup point too, not just the address text.
        assertEquals(3.1300, g.getPickUpLatitude(), 1e-9);

        // While no destination is set, moving the map drags the pickup to its centre.
        map[0].moveCamera(CameraUpdateFactory.newLatLng(new LatLng(PICK_LAT, PICK_LNG)));
        ServerRule.waitUntil(() -> text(a, R.id.from_tv).equals(PICK_ADDR));

        // The destination comes from the search screen: its famous places.
        a.findViewById(R.id.to_tv).performClick();
        Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
        // Robolectric keeps the start in its plain started list too; take it so that the wait after Book Now sees only new starts.
        assertSame(search, shadowOf(a).getNextStartedActivity());
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The screen sets mode 4 before starting the search, so the search returns a destination.
        assertEquals(4, g.getactivity());
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        ListView lv = s.findViewById(R.id.listViewSearch);
        ServerRule.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        int row = 0;
        // The destination row is found by its text, because its position in the list is not fixed.
        while (!KL_SENTRAL.equals(lv.getItemAtPosition(row))) {
            row++;
        }
        lv.performItemClick(null, row, 0);
        // Delivers the search screen's result as the system would, which fills the destination on
        // this screen.
        shadowOf(a).receiveResult(search, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals(KL_SENTRAL, text(a, R.id.to_tv));

        // With a destination, moving the map leaves the pickup where it is.
        map[0].moveCamera(CameraUpdateFactory.newLatLng(new LatLng(3.1300, 101.6710)));
        // Runs any pending map work, so an unchanged pickup really means the move was ignored.
        shadowOf(a.getMainLooper()).idle();
        assertEquals(PICK_ADDR, text(a, R.id.from_tv));

        // Budget taxi: the fare estimate from the server.
        a.findViewById(R.id.budget_ib).performClick();
        // The details panel becomes visible only once the server's fare answer has been handled.
        ServerRule.waitUntil(() -> a.findViewById(R.id.booking_details_ll).getVisibility() == View.VISIBLE);
        // The text is built from the fare values stored in MyGlobal, so the estimate shown matches
        // what is booked.
        assertEquals("RM " + g.getMinFare() + " ~ " + g.getMaxFare(), text(a, R.id.estimated_fare_tv));
        // The distance is shown with one decimal, as in "2.9 KM".
        assertTrue(text(a, R.id.distance_tv).matches("\\d+\\.\\d KM"));

        // The taxi-type details dialog opens and closes.
        a.findViewById(R.id.car_details_ll).performClick();
        shadowOf(a.getMainLooper()).idle();
        // The dialog fragment is found by the "carType" tag the screen adds it under.
        DialogFragment details = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("carType");
        details.getDialog().findViewById(R.id.close_dialog_iv).performClick();
        shadowOf(a.getMainLooper()).idle();
        // Closing the dialog removes the fragment, not just its window.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("carType"));

        // The promo code goes in through its own dialog and is checked only in the booking sent
        // below.
        type(a, R.id.promo_code_tv, "RIDE5");
        type(a, R.id.note_to_driver_tv, "Gate B");
        assertEquals("Gate B", text(a, R.id.note_to_driver_tv));

        a.findViewById(R.id.buttonBookNow).performClick();
        // Waits for the new booking's answer, after which the screen starts the broadcast screen.
        ServerRule.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(BroadcastingOrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The store holds only this booking, made by Book Now.
        Map<String, String> b = rule.server.store.bookings.get(0);
        assertEquals(EMAIL, b.get("email"));
        assertEquals(PICK_ADDR, b.get("pickup_point"));
        assertEquals(KL_SENTRAL, b.get("dest_point"));
        assertEquals("1", b.get("taxi_type"));
        assertEquals("Gate B", b.get("note_driver"));
        assertEquals("RIDE5", b.get("promo_code"));
        // The booked fare is the minimum of the estimated range.
        assertEquals(g.getMinFare(), b.get("est_fare"));
        // A pickup-now booking is sent with the current time, with seconds set to 00.
        assertTrue(b.get("booking_datetime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:00"));
    }

    private static void type(TaxiRideBookingActivity a, int id, String value) {
        a.findViewById(id).performClick();
        // The click opens an AlertDialog, and it is the latest one shown.
        Dialog d = ShadowDialog.getLatestDialog();
        // The input is the first EditText found in the dialog's view tree.
        find(d.getWindow().getDecorView(), EditText.class).setText(value);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted, so the field's text is set before the caller reads
        // it.
        shadowOf(a.getMainLooper()).idle();
    }

    @Test
    public void theFareNeedsADestinationAndShowsWhyTheServerRefusesIt() throws Exception {
        MyGlobal g = customer();
        TaxiRideBookingActivity a = open();
        a.findViewById(R.id.teks1m_ib).performClick();
        // This toast comes before any request is sent, so no wait is needed.
        assertEquals("Please fill up destination first...", ShadowToast.getTextOfLatestToast());

        // A destination named but without its point (0,0): the server refuses the fare.
        g.setDestinationAddress("Somewhere");
        a.findViewById(R.id.budget_ib).performClick();
        ServerRule.waitUntil(() -> "Please choose your destination.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.booking_details_ll).getVisibility());
        // After a refusal, no fare is stored.
        assertEquals("", g.getMinFare());
    }

    @Test
    public void pickupLaterIsKeptOnlyWithinTheAdvanceBookingRule() throws Exception {
        MyGlobal g = customer();
        TaxiRideBookingActivity a = open();
        a.findViewById(R.id.pickup_later_ll).performClick();
        shadowOf(a.getMainLooper()).idle();
        // The date picker sits in the platform fragment manager, not the support one.
        DatePickerDialog dpd = (DatePickerDialog) a.getFragmentManager().findFragmentByTag("DatePickerDialog");
        assertNotNull(dpd);

        // The rule's edges: after now, and no more than 192 hours ahead.
        int[] minutesFromNow = {-1, 1, 192 * 60 - 1, 192 * 60 + 1};
        boolean[] accepted = {false, true, true, false};
        for (int i = 0; i < minutesFromNow.length; i++) {
            Calendar t = Calendar.getInstance();
            t.add(Calendar.MINUTE, minutesFromNow[i]);
            // Cleared on each pass, so a null toast shows that an accepted time gave none.
            ShadowToast.reset();
            pickLater(a, dpd, t);
            assertEquals("minutes " + minutesFromNow[i], accepted[i] ? 0 : 1, g.getBookingTag());
            assertEquals(accepted[i] ? null : "Please pick a time in the future...", ShadowToast.getTextOfLatestToast());
        }

        // Day fare from 06:00; a pickup before that takes the night fare.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.DAY_OF_MONTH, 2);
        soon.set(Calendar.HOUR_OF_DAY, 6);
        soon.set(Calendar.MINUTE, 0);
        pickLater(a, dpd, soon);
        // 06:00 counts as the day fare, with time tag 1.
        assertEquals(1, g.getTimeTag());
        soon.set(Calendar.HOUR_OF_DAY, 5);
        soon.set(Calendar.MINUTE, 59);
        pickLater(a, dpd, soon);
        assertEquals(0, g.getBookingTag());
        assertEquals(0, g.getTimeTag());
        // %tF prints the date as year-month-day, and the time follows with seconds set to 00.
        assertEquals(String.format("%tF 05:59:00", soon), text(a, R.id.pickup_later_tv));
        assertEquals(text(a, R.id.pickup_later_tv), g.getPickupDateTime());
    }

    private static void pickLater(TaxiRideBookingActivity a, DatePickerDialog dpd, Calendar t) {
        // The month is passed as Calendar holds it, counting from zero.
        a.onDateSet(dpd, t.get(Calendar.YEAR), t.get(Calendar.MONTH), t.get(Calendar.DAY_OF_MONTH));
        a.onTimeSet(null, t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE), 0);
    }
}
