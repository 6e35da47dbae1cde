/*
 * Drives the home screen through Robolectric, with the listed permissions granted before each
 * test. Each test builds a fresh home activity through main, which first seeds a customer status
 * and three service flags. The tests then tap views and check the toast shown, the tile alpha, the
 * screen started next and the pickup point kept on the application object.
 */
package com.welberio.roader.core;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welberio.roader.MainActivity;
import com.welberio.roader.R;
import com.welberio.roader.ServerRule;
import com.welberio.roader.WebActivity;
import com.welberio.roader.helpers.MyGlobal;
import com.welberio.roader.kitchenService.Intro2KitchenActivity;
import com.welberio.roader.profileModule.ProfileActivity;
import com.welberio.roader.profileModule.ShareReferralActivity;
import com.welberio.roader.registration.RegisterActivity;
import com.welberio.roader.taxiRideService.TaxiRideBookingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends CoreTestBase {

    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
    /**
     * The cast gives access to the service flags and the pickup point, and fails unless the test
     * application is a MyGlobal.
     */
    MyGlobal global = (MyGlobal) app;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /**
     * The statuses string holds one character per service in the order ride, delivery, on-demand,
     * so "101" sets ride "1", delivery "0" and on-demand "1". A string shorter than three
     * characters throws from substring. The flags are set before setup, so they are in place while
     * the activity is created.
     */
    private MainActivity main(String customerStatus, String statuses) {
        customer(customerStatus);
        global.setRideStatus(statuses.substring(0, 1));
        global.setDeliveryStatus(statuses.substring(1, 2));
        global.setOnDemandStatus(statuses.substring(2, 3));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Resetting the shadow toasts first means a click that shows no toast returns null instead of
     * an older toast's text.
     */
    private static String tap(MainActivity main, int id) {
        ShadowToast.reset();
        main.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void tilesFollowTheStatusesAndShowTheirGroups() {
        MainActivity main = main("active", "101");
        // A "1" flag gives a fully opaque tile and a "0" flag an alpha of 0.3, checked to within
        // 0.01.
        assertEquals(1.0f, main.findViewById(R.id.roader_ride_iv).getAlpha(), 0.01);
        assertEquals(0.3f, main.findViewById(R.id.roader_delivery_iv).getAlpha(), 0.01);
        assertEquals(1.0f, main.findViewById(R.id.roader_on_demand_iv).getAlpha(), 0.01);

        tap(main, R.id.roader_ride_iv);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ride_rg).getVisibility());
        assertEquals("Coming soon...", tap(main, R.id.private_car_ride_rb));
        tap(main, R.id.roader_on_demand_iv);
        assertEquals(View.GONE, main.findViewById(R.id.ride_rg).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.on_demand_rg).getVisibility());
        // The delivery flag is "0", so its tile only toasts, and the open on-demand group is
        // hidden too.
        assertEquals("Coming soon...", tap(main, R.id.roader_delivery_iv));
        assertEquals(View.GONE, main.findViewById(R.id.on_demand_rg).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void taxiAndKitchenOpenTheServiceForAnActiveCustomerAndRegistrationOtherwise() {
        // The first activity finishes once it opens the taxi screen, so each later tap uses a
        // fresh activity from main. A "pending" customer is sent to registration instead of either
        // service.
        MainActivity main = main("active", "101");
        tap(main, R.id.taxi_ride_rb);
        assertEquals(TaxiRideBookingActivity.class.getName(), next(main));
        assertTrue(main.isFinishing());
        tap(main = main("active", "101"), R.id.roaderKitchen_rb);
        assertEquals(Intro2KitchenActivity.class.getName(), next(main));
        tap(main = main("pending", "101"), R.id.taxi_ride_rb);
        assertEquals(RegisterActivity.class.getName(), next(main));
        tap(main = main("pending", "101"), R.id.roaderKitchen_rb);
        assertEquals(RegisterActivity.class.getName(), next(main));
    }

    @Test
    public void servicesNotEnabledSayComingSoon() {
        // With all three flags "0", even an active customer gets only the toast, and no screen
        // starts.
        MainActivity main = main("active", "000");
        assertEquals("Coming soon...", tap(main, R.id.taxi_ride_rb));
        assertEquals("Coming soon...", tap(main, R.id.roaderKitchen_rb));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tickerShowsTheRunningPromosAndOpensThePromoPage() throws Exception {
        MainActivity main = main("", "000");
        TextView ticker = main.findViewById(R.id.latest_news_tv);
        // The ticker text comes from a background web call, so waitUntil runs the main looper
        // until the text is non-empty or ten seconds pass.
        ServerRule.waitUntil(() -> ticker.getText().length() > 0);
        assertEquals("PROMO : RM5 off your first taxi ride - Free delivery on Roader Kitchen orders above RM30",
                ticker.getText().toString());

        ticker.performClick();
        // The web screen is built from the intent the ticker started, and its WebView shadow
        // records the URL it loaded.
        Intent web = shadowOf(main).getNextStartedActivity();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals("http://www.app.example/promo_page.htm", shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void profileIconAndMenuFollowTheCustomerStatus() {
        MainActivity main = main("active", "000");
        // An active customer has the share item in the toolbar menu, and home leads to the
        // profile. A pending customer has no share item, and home leads to registration.
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.share2earn));
        shadowOf(main).clickMenuItem(R.id.share2earn);
        assertEquals(ShareReferralActivity.class.getName(), next(main));
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertEquals(ProfileActivity.class.getName(), next(main));

        main = main("pending", "000");
        assertNull(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.share2earn));
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertEquals(RegisterActivity.class.getName(), next(main));
    }

    /**
     * Sets the GPS provider's last known location on the shadow LocationManager, stamped with the
     * current time.
     */
    private void lastKnown(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void pickupPointIsTheLastKnownLocationOrTheFallback() {
        MainActivity main = main("", "000");
        assertEquals(3.150165, global.getPickUpLatitude(), 1e-9);
        assertEquals(101.652643, global.getPickUpLongitude(), 1e-9);
        lastKnown(3.1579, 101.7116);
        // Request code 1 with RESULT_CANCELED makes the activity read the location again, which
        // now returns the stubbed one.
        main.onActivityResult(1, Activity.RESULT_CANCELED, null); // back from the location settings
        assertEquals(3.1579, global.getPickUpLatitude(), 1e-9);
        // Zeroing the latitude and building a new activity shows that the location is read again
        // on creation.
        global.setPickUpLatitude(0);
        main("", "000");
        assertEquals(3.1579, global.getPickUpLatitude(), 1e-9);
        assertEquals(101.7116, global.getPickUpLongitude(), 1e-9);
    }

    @Test
    public void pickupPointIsReadOnceTheAskedPermissionsAreGranted() {
        // Only the two location permissions are granted, so the activity does not read the
        // location yet, and the zeroed latitude stays 0.
        shadowOf(app).denyPermissions(PERMISSIONS);
        shadowOf(app).grantPermissions(PERMISSIONS[0], PERMISSIONS[1]);
        global.setPickUpLatitude(0);
        MainActivity main = main("", "000");
        assertEquals(0, global.getPickUpLatitude(), 1e-9);

        lastKnown(1.3521, 103.8198);
        String[] asked = {PERMISSIONS[2], PERMISSIONS[3], PERMISSIONS[4]};
        shadowOf(app).grantPermissions(asked);
        // A grant result of 0 equals PackageManager.PERMISSION_GRANTED. Once the three asked
        // permissions are granted, the pickup point comes from the last known location.
        main.onRequestPermissionsResult(1, asked, new int[]{0, 0, 0});
        assertEquals(1.3521, global.getPickUpLatitude(), 1e-9);
        assertEquals(103.8198, global.getPickUpLongitude(), 1e-9);
    }
}
