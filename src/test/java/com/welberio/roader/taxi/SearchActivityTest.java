/*
 * Runs SearchActivity in the modes it is started with and checks how a chosen address comes back,
 * both as the activity result and in MyGlobal. open() resets the customer and sets the mode before
 * the screen is built, because the screen reads that mode when it starts. filled() waits until a
 * tab's list has rows. tap() clicks a row as a real touch would. assertChosen() checks the result
 * code, the extra, the address and the point together. Some tests stop the fake server or hold up
 * AsyncTask's serial executor to reach error and ordering cases.
 */
package com.welberio.roader.taxi;

import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.welberio.roader.R;
import com.welberio.roader.ServerRule;
import com.welberio.roader.adapters.SearchAdapter;
import com.welberio.roader.helpers.MyGlobal;
import com.welberio.roader.searchModule.SearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import static com.welberio.roader.taxi.TaxiFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The search screen as the taxi booking (mode 4 destination, 5 pickup) and the kitchen cart (5) start it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public class SearchActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Kept so that assertChosen() can read what the screen wrote into MyGlobal.
     */
    private MyGlobal g;

    private SearchActivity open(int mode) {
        g = customer();
        g.setactivity(mode);
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private static ListView filled(SearchActivity s, int id) throws Exception {
        // The view is looked up on every check, because a tab's list may not exist until its
        // fragment is attached.
        ServerRule.waitUntil(() -> s.findViewById(id) != null && ((ListView) s.findViewById(id)).getAdapter() != null
                && ((ListView) s.findViewById(id)).getCount() > 0);
        return s.findViewById(id);
    }

    /** Taps the row as the list does, with the row's own view. */
    private static void tap(ListView lv, int row) {
        // Asks the adapter for a fresh row view and passes it in. A handler that reads the clicked
        // view therefore gets the row's real content.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, 0);
    }

    /** The screen finished with the address as a pickup (25, "add") or a destination (24, "dest"). */
    private void assertChosen(SearchActivity s, boolean pickup, String address, double lat, double lng) {
        assertTrue(s.isFinishing());
        // The result code alone tells the caller which field to fill.
        assertEquals(pickup ? 25 : 24, shadowOf(s).getResultCode());
        assertEquals(address, shadowOf(s).getResultIntent().getStringExtra(pickup ? "add" : "dest"));
        assertEquals(address, pickup ? g.getPickUpAddress() : g.getDestinationAddress());
        assertEquals(lat, pickup ? g.getPickUpLatitude() : g.getDestinationLatitude(), 1e-9);
        assertEquals(lng, pickup ? g.getPickUpLongitude() : g.getDestinationLongitude(), 1e-9);
    }

    @Test
    public void aPickupIsChosenFromTheAddressesNearIt() throws Exception {
        // Mode 5 opens as a pickup search, which lists addresses around the pickup first.
        SearchActivity s = open(5);
        ListView lv = filled(s, R.id.listViewSearch);
        // Nearest first: Plaza Damansara itself, then Bangsar Village.
        assertTrue(((String) lv.getItemAtPosition(0)).startsWith("Plaza Damansara"));
        assertTrue(((String) lv.getItemAtPosition(1)).startsWith("Bangsar Village"));
        tap(lv, 1);
        // The expected point comes from the nearby list's own data, not from the geocoder fed in
        // open().
        assertChosen(s, true, (String) lv.getItemAtPosition(1), 3.13, 101.671);
    }

    @Test
    public void aDestinationIsFoundByKeyword() throws Exception {
        SearchActivity s = open(4);
        filled(s, R.id.listViewSearch);
        // The field is still empty here, so the first click only toasts and sends nothing.
        s.findViewById(R.id.imageViewSearchBTNSearchFragment).performClick();
        ServerRule.waitUntil(() -> "Please type an address to search.".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) s.findViewById(R.id.searchAddrSearchFragment)).setText("stesen sentral");
        s.findViewById(R.id.imageViewSearchBTNSearchFragment).performClick();
        ListView lv = s.findViewById(R.id.listViewSearch);
        // The keyword answer swaps in a SearchAdapter with a single row. Until then the nearby
        // list is still showing.
        ServerRule.waitUntil(() -> lv.getAdapter() instanceof SearchAdapter && lv.getCount() == 1);
        tap(lv, 0);
        assertChosen(s, false, KL_SENTRAL, 3.134, 101.6866);
    }

    @Test
    public void twoSearchesBeforeTheFirstAnswerListTheAnswerOnce() throws Exception {
        SearchActivity s = open(4);
        ListView lv = filled(s, R.id.listViewSearch);
        ((EditText) s.findViewById(R.id.searchAddrSearchFragment)).setText("stesen sentral");
        // Both searches are sent before the first answer comes.
        CountDownLatch sent = new CountDownLatch(1);
        // Holds AsyncTask's serial executor on the latch, so both searches' tasks queue behind it.
        // Releasing the latch lets them run, and neither answer can come before the second click.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { sent.await(); } catch (InterruptedException e) { } });
        s.findViewById(R.id.imageViewSearchBTNSearchFragment).performClick();
        s.findViewById(R.id.imageViewSearchBTNSearchFragment).performClick();
        sent.countDown();
        // The wait ends when the last progress dialog closes, which is after both answers have
        // been handled.
        ServerRule.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // One row shows that the second answer replaced the first instead of being appended to it.
        assertEquals(1, lv.getCount());
    }

    @Test
    public void recentListsTheCustomersPastBookingAddresses() throws Exception {
        SearchActivity s = open(5);
        // A booking under another e-mail is made too. The recent list still has only two rows, and
        // row 1 holds the destination with its point.
        book(null, EMAIL, "1");
        book(null, "someone@example.com", "1");
        filled(s, R.id.listViewSearch);
        s.findViewById(R.id.recent_tab_btn).performClick();
        ListView lv = filled(s, R.id.listView2);
        assertEquals(2, lv.getCount());
        tap(lv, 1);
        assertChosen(s, true, KL_SENTRAL, 3.134, 101.6866);
    }

    @Test
    public void theMapReturnsTheAddressAtItsCentre() throws Exception {
        SearchActivity s = open(4);
        filled(s, R.id.listViewSearch);
        s.findViewById(R.id.map_tab_btn).performClick();
        // Commits the tab switch so that the map fragment exists inside the new tab.
        shadowOf(s.getMainLooper()).idle();
        GoogleMap[] map = new GoogleMap[1];
        // The map belongs to the tab fragment's child manager, not to the activity's.
        android.support.v4.app.Fragment tab = s.getSupportFragmentManager().findFragmentById(R.id.search_container);
        ((SupportMapFragment) tab.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        ServerRule.waitUntil(() -> map[0] != null);
        TextView address = s.findViewById(R.id.to_tv);
        // Before any move, the centre is the pickup point, which customer() fed to the geocoder.
        assertEquals(PICK_ADDR, address.getText().toString());

        // Fed before the move, so the reverse lookup of the new centre finds this address.
        PhoneGeocoder.feed(3.1579, 101.7116, "Jalan Ampang, KLCC, 50088 Kuala Lumpur");
        map[0].moveCamera(CameraUpdateFactory.newLatLng(new LatLng(3.1579, 101.7116)));
        ServerRule.waitUntil(() -> address.getText().toString().startsWith("Jalan Ampang"));
        s.findViewById(R.id.next_btn).performClick();
        assertChosen(s, false, "Jalan Ampang, KLCC, 50088 Kuala Lumpur", 3.1579, 101.7116);
    }

    @Test
    public void foursquareSearchesVenuesNearThePickup() throws Exception {
        SearchActivity s = open(5);
        filled(s, R.id.listViewSearch);
        // The venue tab searches as soon as it opens.
        s.findViewById(R.id.foursquare_tab_btn).performClick();
        // The first query is the pickup address's second part, " Bukit Damansara".
        ListView lv = filled(s, R.id.listViewSearchFoursquare);
        assertEquals(1, lv.getCount());
        String venue = "Plaza Damansara,Jalan Medan Setia 1, Bukit Damansara,50490 Kuala Lumpur,Wilayah Persekutuan,Malaysia";
        assertEquals(venue, lv.getItemAtPosition(0));
        tap(lv, 0);
        // The venue row joins the name and its address parts with commas. Its point is the pickup
        // point.
        assertChosen(s, true, venue, PICK_LAT, PICK_LNG);
    }

    @Test
    public void withNoAnswerATabSaysSoUnlessItWasLeftFirst() throws Exception {
        SearchActivity s = open(5);
        filled(s, R.id.listViewSearch);
        // Stopped after the first list has filled, so every request from now on gets no answer.
        rule.server.stop();
        s.findViewById(R.id.foursquare_tab_btn).performClick();
        ServerRule.waitUntil(() -> "No Addresses Found...".equals(ShadowToast.getTextOfLatestToast()));
        // The user cancels a search's wait and goes to another tab before the answer comes.
        s.findViewById(R.id.imageViewSearchBTNSearchFoursquare).performClick();
        ShadowDialog.getLatestDialog().cancel();
        s.findViewById(R.id.search_tab_btn).performClick();
        // Runs the tab switch at once, so the next getLatestDialog() returns the new tab's
        // progress dialog.
        s.getSupportFragmentManager().executePendingTransactions();
        ShadowDialog.getLatestDialog().cancel();
        s.findViewById(R.id.recent_tab_btn).performClick();
        s.getSupportFragmentManager().executePendingTransactions();
        // The recent tab's answer comes last.
        ServerRule.waitUntil(() -> "No results found...".equals(ShadowToast.getTextOfLatestToast()));
    }
}
