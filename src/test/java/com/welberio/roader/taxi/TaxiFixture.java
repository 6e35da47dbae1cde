package com.welberio.roader.taxi;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;

import com.welberio.roader.R;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.helpers.MyGlobal;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Timer;

import static org.robolectric.Shadows.shadowOf;

/** The customer, phone and bookings the taxi tests start from, as the app and the server leave them. */
class TaxiFixture {

    static final String EMAIL = "aina@example.com";
    // Plaza Damansara, where the phone is.
    static final double PICK_LAT = 3.1497, PICK_LNG = 101.6616;
    static final String PICK_ADDR = "Jalan Medan Setia 1, Bukit Damansara, 50490 Kuala Lumpur";
    static final String KL_SENTRAL = "KL Sentral, Jalan Stesen Sentral 5, 50470 Kuala Lumpur, Wilayah Persekutuan";

    /** A registered, active customer on a phone at Plaza Damansara; MyGlobal as MainActivity leaves it. */
    static MyGlobal customer() {
        MyGlobal g = (MyGlobal) RuntimeEnvironment.getApplication();
        g.getSharedPreferences("My_Prefs", 0).edit()
                .putString(g.getString(R.string.customer_email), EMAIL)
                .putString(g.getString(R.string.customer_name), "Aina")
                .putString(g.getString(R.string.customer_status), "active").commit();
        shadowOf(g).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        PhoneGeocoder.feed(PICK_LAT, PICK_LNG, PICK_ADDR);
        g.setPickUpLatitude(PICK_LAT);
        g.setPickUpLongitude(PICK_LNG);
        g.setPickUpAddress(PICK_ADDR);
        g.setDestinationLatitude(0);
        g.setDestinationLongitude(0);
        g.setDestinationAddress("");
        g.setTaxiType(1);
        g.setTips("0");
        return g;
    }

    static JSONObject post(String task, JSONObject body) throws Exception {
        return new JSONObject(GeneralHelper.performWebServiceCall(
                "https://booking-api.example/api-v1/android/customer/module_booking.php?task=" + task, body.toString(), "POST"));
    }

    /**
     * A booking made as the app makes it, from Plaza Damansara to KL Sentral; returns its ref. With the
     * customer's MyGlobal, it is left as TaxiRideBookingActivity leaves it after booking.
     */
    static String book(MyGlobal g, String email, String taxiType) throws Exception {
        JSONObject b = new JSONObject().put("imei", "").put("pickup_addr", PICK_ADDR).put("dest_addr", KL_SENTRAL)
                .put("pickup_lat", "" + PICK_LAT).put("pickup_lng", "" + PICK_LNG).put("note_driver", "")
                .put("booking_tag", "1").put("pickup_date", "2030-01-02 9:5:00").put("taxi_type", taxiType)
                .put("tips", "0").put("dest_lat", "3.134").put("dest_lng", "101.6866").put("time_tag", "1")
                .put("est_fare", "5.00").put("est_fare_max", "6.50").put("est_kms", "2.9").put("est_mins", "6")
                .put("email", email).put("service_type", "101").put("promo_code", "").put("booking_ref", "");
        String ref = post("newbooking", b).getString("booking_ref");
        if (g != null) {
            g.setDestinationAddress(KL_SENTRAL);
            g.setDestinationLatitude(3.134);
            g.setDestinationLongitude(101.6866);
            g.setPickupDateTime("2030-01-02 9:5:00");
            g.setTaxiType(Integer.parseInt(taxiType));
            g.setMinFare("5.00");
            g.setMaxFare("6.50");
            g.setEstimatedDistance("2.9");
            g.setEstimatedDuration("6");
            g.setBookingRef(ref);
        }
        return ref;
    }

    /** Makes n status calls for the booking (TaxiApi moves a booking on by them); returns the last status. */
    static String statusCalls(String ref, int n) throws Exception {
        String status = null;
        for (int i = 0; i < n; i++) {
            status = post("return_status", new JSONObject().put("booking_ref", ref)).getString("status");
        }
        return status;
    }

    /** Stops a screen's polling timer, which the app stops only when the screen is destroyed, so that it cannot reach later tests. */
    static void stopTimer(Object screen) throws Exception {
        if (screen != null) {
            Field f = screen.getClass().getDeclaredField("timer");
            f.setAccessible(true);
            ((Timer) f.get(screen)).cancel();
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
