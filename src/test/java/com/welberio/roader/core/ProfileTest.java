/*
 * Tests the profile and edit-profile screens against the test server, starting each test with an
 * active customer seeded on both sides. Bookings are put straight into the server store, and the
 * profile lists are awaited with waitUntil. Rows are obtained by laying out the RecyclerView by
 * hand. Saved edits are checked both in the customer map the server holds and in the phone's
 * preferences.
 */
package com.welberio.roader.core;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welberio.roader.MainActivity;
import com.welberio.roader.R;
import com.welberio.roader.ServerRule;
import com.welberio.roader.helpers.MyGlobal;
import com.welberio.roader.kitchenService.KitchenOrderDetailsActivity;
import com.welberio.roader.profileModule.EditProfileActivity;
import com.welberio.roader.profileModule.ProfileActivity;
import com.welberio.roader.registration.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends CoreTestBase {

    /**
     * The map the server holds for the seeded customer, read after a save to see what the server
     * kept.
     */
    Map<String, String> customer;

    @Before
    public void setUp() {
        customer = customer("active");
    }

    /**
     * Adds one server booking for the email, with a fixed route and time and the given ref,
     * service type and status.
     */
    private void booking(String email, String ref, String service, String status) {
        String[] keys = {"booking_ref", "pickup_point", "pick_latitude", "pick_longitude", "dest_point", "dest_latitude",
                "dest_longitude", "booking_datetime", "service_type", "taxi_type", "booking_status"};
        String[] values = {ref, "KLCC", "3.1579", "101.7116", "KL Sentral", "3.1340", "101.6863", "2016-08-01 09:30:00",
                service, "1", status};
        Map<String, String> b = new LinkedHashMap<>();
        b.put("email", email);
        // Keys and values are paired by index, so the two arrays must stay the same length, eleven
        // each.
        for (int i = 0; i < keys.length; i++) b.put(keys[i], values[i]);
        rule.server.store.bookings.add(b);
    }

    /**
     * A RecyclerView creates its row views only during layout, so it is measured and laid out at
     * 480 by 800 pixels before the first child is read. Without this, getChildAt(0) returns null.
     */
    private static View firstRow(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.getChildAt(0);
    }

    @Test
    public void profileListsActiveAndPastBookingsAndOpensThem() throws Exception {
        // Only the first two bookings belong to the seeded customer. The "confirmed" one is
        // expected in the active list and the "completed" one in the history, one row each.
        booking(EMAIL, "TX1001", "101", "confirmed");
        booking(EMAIL, "KT2001", "303", "completed");
        booking("someone@mail.example", "TX1002", "101", "canceled");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Aminah", ((TextView) profile.findViewById(R.id.profile_name_tv)).getText().toString());
        RecyclerView active = profile.findViewById(R.id.active_booking_container).findViewById(R.id.recyclerview);
        RecyclerView history = profile.findViewById(R.id.history_booking_container).findViewById(R.id.recyclerview);
        // The booking data is fetched in the background, so the test waits until both lists have
        // adapters before counting rows.
        ServerRule.waitUntil(() -> active.getAdapter() != null && history.getAdapter() != null);
        assertEquals(1, active.getAdapter().getItemCount());
        assertEquals(1, history.getAdapter().getItemCount());

        View taxi = firstRow(active);
        assertEquals("TX1001", ((TextView) taxi.findViewById(R.id.booking_ref_tv)).getText().toString());
        // The stored status "confirmed" is shown capitalized.
        assertEquals("Confirmed", ((TextView) taxi.findViewById(R.id.status_tv)).getText().toString());
        // Tapping the kitchen booking in the history opens the order details and leaves its ref on
        // the application object.
        firstRow(history).findViewById(R.id.mainLayout).performClick();
        assertEquals(KitchenOrderDetailsActivity.class.getName(), next(profile));
        assertEquals("KT2001", ((MyGlobal) app).getOrderRef());
    }

    @Test
    public void withoutBookingsTheListsSayNoBookingFound() throws Exception {
        Robolectric.buildActivity(ProfileActivity.class).setup();
        // Two toasts are expected. Waiting for the count keeps the latest toast from being read
        // before the second one is shown.
        ServerRule.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("No booking found...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editProfileOpensFromTheProfileAndBackGoesHome() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.edit_profile_btn).performClick();
        assertEquals(EditProfileActivity.class.getName(), next(profile));
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.onBackPressed();
        assertEquals(MainActivity.class.getName(), next(profile));
    }

    @Test
    public void savingTheProfileChangesItOnTheServerAndThePhone() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("my");
        // The register screen opened earlier in this run must not take the country picked here.
        Robolectric.buildActivity(RegisterActivity.class).setup();
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // The stored phone "+60123456789" is shown without its country code, leaving "123456789"
        // in the phone field.
        assertEquals("123456789", ((EditText) edit.findViewById(R.id.editTextPhone)).getText().toString());
        ((EditText) edit.findViewById(R.id.editTextName)).setText("Aminah Yusof");
        ((EditText) edit.findViewById(R.id.editTextPhone)).setText("0129998888");
        edit.findViewById(R.id.editTextCountryCode).performClick();
        // Idling the main looper lets the country picker fragment be added before it is looked up
        // by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("countrySelect");
        ((EditText) picker.getDialog().findViewById(R.id.editTextSearch)).setText("sing");
        ListView list = picker.getDialog().findViewById(R.id.listView);
        // Searching "sing" narrows the list, and clicking its first row picks that country for the
        // code field.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("(65)", ((EditText) edit.findViewById(R.id.editTextCountryCode)).getText().toString());
        edit.findViewById(R.id.buttonSave).performClick();

        ServerRule.waitUntil(() -> "Successfully Edit...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Aminah Yusof", customer.get("name"));
        // The saved number joins the picked code with the phone field minus its leading zero:
        // "(65)" and "0129998888" give "+65129998888", on the server and in the preferences.
        assertEquals("+65129998888", customer.get("mobile"));
        assertEquals("+65129998888", pref(R.string.customer_phone));
        assertEquals(ProfileActivity.class.getName(), next(edit));
    }

    @Test
    public void editProfileSplitsTheStoredPhoneAtItsOwnCountryCode() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("my");
        // The stored phone's own code differs from the SIM country, and the split follows the
        // stored number, giving "(880)" and "1712345678".
        prefs.edit().putString(app.getString(R.string.customer_phone), "+8801712345678").commit();
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        assertEquals("(880)", ((EditText) edit.findViewById(R.id.editTextCountryCode)).getText().toString());
        assertEquals("1712345678", ((EditText) edit.findViewById(R.id.editTextPhone)).getText().toString());
        edit.findViewById(R.id.buttonSave).performClick();
        ServerRule.waitUntil(() -> "Successfully Edit...".equals(ShadowToast.getTextOfLatestToast()));
        // Saving without edits sends the same number back unchanged.
        assertEquals("+8801712345678", customer.get("mobile"));

        // An empty stored phone leaves the phone field empty.
        prefs.edit().putString(app.getString(R.string.customer_phone), "").commit();
        edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        assertEquals("", ((EditText) edit.findViewById(R.id.editTextPhone)).getText().toString());
    }

    @Test
    public void removingTheAccountClearsItOnThePhoneAndGoesHome() {
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        edit.findViewById(R.id.remove_account_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets whatever the confirm button posted run. Afterwards every preference is gone
        // and home is started, while the server still holds the customer.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getAll().isEmpty());
        assertEquals(MainActivity.class.getName(), next(edit));
        assertTrue(rule.server.store.customers.containsKey(EMAIL));
    }
}
