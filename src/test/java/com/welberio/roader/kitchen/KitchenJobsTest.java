/*
 * Drives the kitchen service end to end under Robolectric: each test builds one screen, clicks
 * through it, and follows each started Intent into the next screen with next(), while the
 * ServerRule's server answers the app's web calls. State passes between screens through the shared
 * MyGlobal application object, which the fixture fills the way earlier screens would. Results are
 * checked in three places: view text, MyGlobal fields, and the server's own booking records or its
 * total_order answer. Assertions that depend on a server answer wait with ServerRule.waitUntil,
 * and settle() or idling the main looper lets layout and listeners run before rows or selections
 * are read.
 */
package com.welberio.roader.kitchen;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.welberio.roader.MainActivity;
import com.facebook.FacebookSdk;
import com.welberio.roader.R;
import com.welberio.roader.ServerRule;
import com.welberio.roader.helpers.MyGlobal;
import com.welberio.roader.kitchenService.Intro2KitchenActivity;
import com.welberio.roader.kitchenService.KitchenOrderDetailsActivity;
import com.welberio.roader.kitchenService.KitchenTermsAndConditionActivity;
import com.welberio.roader.kitchenService.PlaceOrderActivity;
import com.welberio.roader.kitchenService.Refer2CookPartnerActivity;
import com.welberio.roader.kitchenService.ReviewDetailsActivity;
import com.welberio.roader.kitchenService.ShoppingCartActivity;
import com.welberio.roader.kitchenService.TakeYourPickActivity;
import com.welberio.roader.kitchenService.Tutorial2RoaderKitchenActivity;
import com.welberio.roader.profileModule.ProfileActivity;
import com.welberio.roader.searchModule.SearchActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.welberio.roader.kitchen.KitchenFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** One test per job of the kitchen service, through its screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class KitchenJobsTest {

    /**
     * A fresh rule per test; the checkout test reads rule.server.store.bookings directly to see
     * the order as the server stored it.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void entryShowsPopupTutorialReferMenuAndOrdersNow() throws Exception {
        // Passing true stores hide_tutorial_status 0, so building the intro screen starts the
        // tutorial screen first.
        MyGlobal g = customer(true);
        Intro2KitchenActivity a = Robolectric.buildActivity(Intro2KitchenActivity.class).setup().get();
        // next takes the earliest screen the intro started, so the tutorial must be taken here
        // before the Refer and TakeYourPick screens can be checked, in that order.
        Tutorial2RoaderKitchenActivity t = next(a, Tutorial2RoaderKitchenActivity.class);
        ((CheckBox) t.findViewById(R.id.donot_show_again_cb)).performClick();
        // Ticking the box writes the flag as 1 straight away, before the tutorial is closed.
        assertEquals(1, g.getSharedPreferences("My_Prefs", 0).getInt(g.getString(R.string.hide_tutorial_status), 0));
        t.findViewById(R.id.close_tv).performClick();
        assertTrue(t.isFinishing());
        // The server's popup for the kitchen service ("303").
        ServerRule.waitUntil(() -> dialog() != null);
        // Waiting on dialog() keeps the message from being read before the server's popup answer
        // has arrived.
        assertEquals("Order by 10am for lunch and by 4pm for dinner.", message(dialog()));

        shadowOf(a).clickMenuItem(R.id.refer);
        next(a, Refer2CookPartnerActivity.class);

        a.findViewById(R.id.buttonOrderNow).performClick();
        next(a, TakeYourPickActivity.class);
        // Order Now both opens the meal-slot screen and finishes the intro.
        assertTrue(a.isFinishing());
        // Only the date part of now() is compared and the time is matched by pattern, so a minute
        // turning over between the click and this line cannot fail the check; the seconds are
        // always 00.
        assertTrue(g.getPickupDateTime().matches(now().substring(0, 10) + " \\d\\d:\\d\\d:00"));
        assertEquals(1, g.getBookingTag());

        // Hidden now: the next visit opens no tutorial.
        Intro2KitchenActivity again = Robolectric.buildActivity(Intro2KitchenActivity.class).setup().get();
        // Null here shows that the 1 written by the checkbox persisted in the prefs the new intro
        // screen reads.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void referSharesThroughFacebookAChooserAndTheClipboard() {
        // The internet permission is granted before the SDK is initialised because the SDK checks
        // for it at that point.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication()); // as the start-up and home screens do
        Refer2CookPartnerActivity a = Robolectric.buildActivity(Refer2CookPartnerActivity.class).setup().get();
        a.findViewById(R.id.tvFb).performClick();
        // The Facebook share is started for a result, so it is read from the for-result queue
        // rather than with getNextStartedActivity.
        Intent fb = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", fb.getComponent().getClassName());

        a.findViewById(R.id.tvMessage).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The actual send Intent sits inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("WANT TO BECOME A COOK PARTNER?"));

        a.findViewById(R.id.tvMore).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard receives the same referral text that the message share sends.
        assertEquals(send.getStringExtra(Intent.EXTRA_TEXT), cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachMealSlotSetsTheTypeAndOpensTheOrderScreen() {
        MyGlobal g = customer(false);
        // Slots pair with types by index: lunch gives 0, dinner 1 and iftar 1.
        int[] slots = {R.id.lunch_ll, R.id.dinner_ll, R.id.iftar_ll};
        int[] types = {0, 1, 1};
        for (int i = 0; i < slots.length; i++) {
            // Reset to -1 each round, so the type assertion proves that this click set the value
            // rather than the previous round.
            g.setKitchenOrderType(-1);
            TakeYourPickActivity a = Robolectric.buildActivity(TakeYourPickActivity.class).setup().get();
            a.findViewById(slots[i]).performClick();
            Intent order = shadowOf(a).getNextStartedActivity();
            assertEquals(PlaceOrderActivity.class.getName(), order.getComponent().getClassName());
            assertEquals(types[i], g.getKitchenOrderType());
            // Each slot finishes the pick screen after starting the order screen.
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void orderScreenListsKitchensAndMealsAndAddsToTheCart() throws Exception {
        MyGlobal g = customer(false);
        // The order screen asks the server for kitchens at this time, so it must be set before the
        // screen is built.
        g.setPickupDateTime(now());
        PlaceOrderActivity a = Robolectric.buildActivity(PlaceOrderActivity.class).setup().get();
        Spinner kitchens = a.findViewById(R.id.select_kitchen_spinner);
        Spinner meals = a.findViewById(R.id.select_menu_spinner);
        ImageView photo = a.findViewById(R.id.meal_iv);
        // Lunch now: the two lunch kitchens; the first is selected and its meals load, with the first one's photo.
        ServerRule.waitUntil(() -> meals.getAdapter() != null && meals.getCount() == 2
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);
        assertEquals(2, kitchens.getCount());
        assertEquals("Dapur Mak Som", kitchens.getItemAtPosition(0));
        assertEquals(4, ((RatingBar) a.findViewById(R.id.overall_ratingBar)).getRating(), 0);
        assertEquals("12", text(a, R.id.counter_review_tv));
        // The order ref comes back with the kitchen list answer and is stored in MyGlobal, just as
        // cart() takes it from list_of_kitchen.
        assertTrue(g.getOrderRef().startsWith("RK"));

        // Touching the rating opens the kitchen's reviews page.
        a.findViewById(R.id.overall_ratingBar).dispatchTouchEvent(
                MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        // ACTION_DOWN alone is enough to open the reviews; the page URL carries the selected
        // kitchen's id.
        ReviewDetailsActivity r = next(a, ReviewDetailsActivity.class);
        assertEquals("http://www.foodshare.example/cookpartner/review.php?id=1",
                shadowOf((WebView) r.findViewById(R.id.web)).getLastLoadedUrl());

        // The second meal, two of it, with a note to the kitchen.
        meals.setSelection(1);
        ((Spinner) a.findViewById(R.id.select_quantity_spinner)).setSelection(1);
        // settle runs the spinner selection callbacks posted to the main looper, so the screen
        // holds the second meal and quantity 2 before the note and add-to-cart steps.
        settle();
        a.findViewById(R.id.note_to_kitchen_tv).performClick();
        AlertDialog d = dialog();
        // The dialog's field is located by walking its view tree for the first EditText rather
        // than by id.
        find(d.getWindow().getDecorView(), EditText.class).setText("no egg");
        ok(d);
        assertEquals("no egg", text(a, R.id.note_to_kitchen_tv));
        a.findViewById(R.id.add_to_cart_btn).performClick();
        // The badge shows the cart count once the add_to_cart answer is back.
        ServerRule.waitUntil(() -> text(a, R.id.actionbar_notifcation_tv).equals("1"));
        assertEquals(1, g.getNumOfOrderInCart());
        // The line is read back from the server, which proves what was sent: selection 1 became
        // meal 102, quantity selection 1 became "2", and the note came through.
        JSONObject line = post("total_order", new JSONObject().put("email", EMAIL).put("order_ref", g.getOrderRef()))
                .getJSONArray("list_of_orders").getJSONObject(0);
        assertEquals("102", line.getString("meal_id"));
        assertEquals("2", line.getString("meal_quantity"));
        assertEquals("no egg", line.getString("notes"));

        a.findViewById(R.id.shopping_cart_ib).performClick();
        next(a, ShoppingCartActivity.class);
        // Opening the cart also finishes the order screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void cartShowsTotalsAndChangesQuantitiesThroughTheServer() throws Exception {
        MyGlobal g = customer(false);
        // Two of meal 101 and one of 102, neither with a note; cart() sets the cart count to 6 / 3
        // = 2.
        String ref = cart(g, "101", "2", "", "102", "1", "");
        ShoppingCartActivity a = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // Two of 101 cost RM17.00, so with the RM24.00 total meal 102 costs RM7.00; the grand
        // total adds RM6.44 on top.
        ServerRule.waitUntil(() -> text(a, R.id.grand_total_tv).equals("RM30.44"));
        assertEquals("RM24.00", text(a, R.id.total_tv));
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Idling lets the RecyclerView lay out before rows are read.
        shadowOf(a.getMainLooper()).idle();
        assertEquals("Nasi lemak ayam", cell(row(rv, 0), R.id.meal_name_tv));
        assertEquals("RM17.00", cell(row(rv, 0), R.id.meal_charge_tv));

        // Plus: the server takes the new quantity and the cart reloads.
        row(rv, 0).findViewById(R.id.plus_sign_tv).performClick();
        // Each quantity change finishes this cart and starts a fresh one, so the next checks go to
        // the new screen taken with next.
        ServerRule.waitUntil(a::isFinishing);
        ShoppingCartActivity b = next(a, ShoppingCartActivity.class);
        // Three of 101 at RM8.50 plus RM7.00 gives a RM32.50 total, and the grand total sits
        // RM6.95 above it.
        ServerRule.waitUntil(() -> text(b, R.id.grand_total_tv).equals("RM39.45"));
        RecyclerView rvb = b.findViewById(R.id.recyclerview);
        shadowOf(b.getMainLooper()).idle();
        assertEquals("3", cell(row(rvb, 0), R.id.meal_qty_tv));

        // Minus, then delete the other meal.
        row(rvb, 0).findViewById(R.id.minus_sign_tv).performClick();
        ServerRule.waitUntil(b::isFinishing);
        ShoppingCartActivity c = next(b, ShoppingCartActivity.class);
        // Back to two of 101, the grand total returns to RM30.44.
        ServerRule.waitUntil(() -> text(c, R.id.grand_total_tv).equals("RM30.44"));
        RecyclerView rvc = c.findViewById(R.id.recyclerview);
        shadowOf(c.getMainLooper()).idle();
        // Row 1 is meal 102.
        row(rvc, 1).findViewById(R.id.delete_ib).performClick();
        ServerRule.waitUntil(c::isFinishing);
        JSONArray lines = post("total_order", new JSONObject().put("email", EMAIL).put("order_ref", ref))
                .getJSONArray("list_of_orders");
        assertEquals(1, lines.length());
        assertEquals("2", lines.getJSONObject(0).getString("meal_quantity"));
        // Deleting a line lowers MyGlobal's count from 2 to 1.
        assertEquals(1, g.getNumOfOrderInCart());
    }

    @Test
    public void cartTakesAddressFromSearchNoteAndTimeSlot() throws Exception {
        MyGlobal g = customer(false);
        cart(g, "101", "1", "");
        // Where the phone is (Plaza Damansara), as the home screen leaves it; no delivery address yet.
        g.setPickUpLatitude(3.1497);
        g.setPickUpLongitude(101.6616);
        ShoppingCartActivity a = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // Any RM total shows the cart has loaded before the address is tapped.
        ServerRule.waitUntil(() -> text(a, R.id.grand_total_tv).startsWith("RM"));

        a.findViewById(R.id.delivery_address_tv).performClick();
        ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        // The cart sets MyGlobal's activity value to 5 before the search starts.
        assertEquals(5, g.getactivity());
        // The search screen is built from the exact Intent the cart started.
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, search.intent).setup().get();
        ListView lv = s.findViewById(R.id.listViewSearch);
        ServerRule.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        String place = String.valueOf(lv.getItemAtPosition(0));
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        // Robolectric does not route results between two separately built activities, so the
        // search screen's result code and Intent are handed to the cart by hand.
        shadowOf(a).receiveResult(search.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals(place, text(a, R.id.delivery_address_tv));
        assertEquals(place, g.getPickUpAddress());
        // The latitude stays within 0.01 of the phone's point set above.
        assertEquals(3.1497, g.getPickUpLatitude(), 0.01);

        a.findViewById(R.id.note_to_rider_tv).performClick();
        AlertDialog d = dialog();
        find(d.getWindow().getDecorView(), EditText.class).setText("Call at the lobby");
        ok(d);
        assertEquals("Call at the lobby", text(a, R.id.note_to_rider_tv));
        // The note is both shown on the screen and stored in MyGlobal.
        assertEquals("Call at the lobby", g.getNoteToDrive());

        Spinner slots = a.findViewById(R.id.delivery_time_spinner);
        assertEquals(3, slots.getCount());
        // There are three slots; picking index 2 stores its range once settle runs the selection
        // callback.
        slots.setSelection(2);
        settle();
        assertEquals("1:00 PM - 2:00 PM", g.getDeliveryTimeRange());
    }

    @Test
    public void checkoutPlacesTheOrderTakesThePaymentAndShowsItUnpaid() throws Exception {
        MyGlobal g = customer(false);
        // One line, two of meal 101 with a note; address() supplies the place the server record's
        // dest_point is checked against.
        String ref = cart(g, "101", "2", "less sambal");
        address(g);
        ShoppingCartActivity a = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // RM17.00 for two of meal 101 plus RM6.02 gives RM23.02.
        ServerRule.waitUntil(() -> text(a, R.id.grand_total_tv).equals("RM23.02"));
        a.findViewById(R.id.checkout_btn).performClick();
        KitchenTermsAndConditionActivity t = next(a, KitchenTermsAndConditionActivity.class);
        assertTrue(text(t, R.id.terms_tv).contains("terms and conditions"));

        t.findViewById(R.id.accept_btn).performClick();
        // Accepting starts the payment screen for a result; paymentIntent waits for it and passes
        // over any other for-result starts.
        Intent pay = paymentIntent(t);
        // The amount is the grand total without its RM prefix, and the order id is the cart ref.
        assertEquals("23.02", pay.getStringExtra("mp_amount"));
        assertEquals(ref, pay.getStringExtra("mp_order_ID"));
        assertEquals("Siti", pay.getStringExtra("mp_bill_name"));
        assertEquals(EMAIL, pay.getStringExtra("mp_bill_email"));
        assertEquals("60123456789", pay.getStringExtra("mp_bill_mobile"));
        assertEquals("Roader Kitchen order " + ref, pay.getStringExtra("mp_bill_description"));
        assertEquals("MYR", pay.getStringExtra("mp_currency"));
        assertEquals("maybank2u", pay.getStringExtra("mp_channel"));

        // o is the store's own map, not a copy, so after the payment result the same reference
        // shows the updated status and transaction.
        Map<String, String> o = order(rule, ref);
        assertEquals("Dapur Mak Som", o.get("pickup_point"));
        assertEquals(g.getPickUpAddress(), o.get("dest_point"));
        // The booking time equals the pickup time that cart() set.
        assertEquals(g.getPickupDateTime(), o.get("booking_datetime"));
        assertEquals("303", o.get("service_type"));
        assertEquals("", o.get("taxi_type"));
        assertEquals("pending", o.get("booking_status"));
        assertEquals("11:00 AM - 12:00 PM", o.get("delivery_time"));
        assertEquals("23.02", o.get("grand_total"));

        // The gateway stand-in answers not paid.
        shadowOf(t).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("mp_status_code", "11")
                .putExtra("mp_transaction_id", "24000001").putExtra("mp_channel", "maybank2u").putExtra("mp_order_ID", ref));
        // The dialog is awaited until its text mentions unpaid, since handling the result involves
        // a server call.
        ServerRule.waitUntil(() -> dialog() != null && message(dialog()).contains("unpaid"));
        assertEquals("Payment not completed. Your order " + ref + " is unpaid.", message(dialog()));
        // The status, transaction id and channel from the payment result are all written into the
        // server record.
        assertEquals("unpaid", o.get("booking_status"));
        assertEquals("24000001", o.get("third_party_txn_id"));
        assertEquals("maybank2u", o.get("payment_channel"));
        ok(dialog());
        // Dismissing the dialog returns to the main screen.
        next(t, MainActivity.class);
    }

    @Test
    public void pastOrderOpensFromTheBookingListWithItsItemsAndTotals() throws Exception {
        MyGlobal g = customer(false);
        String ref = cart(g, "101", "2", "less sambal");
        // Places the order directly through the server, so the booking list has an entry without
        // going through checkout and payment.
        post("insert_new_order", new JSONObject().put("email", EMAIL).put("delivery_address", "KL Sentral")
                .put("delivery_latitude", "3.134").put("delivery_longitude", "101.6866").put("delivery_time", "12:00 PM - 1:00 PM")
                .put("order_ref", ref).put("booking_tag", "1").put("note", "Call at the lobby").put("booking_type", "0")
                .put("time", g.getPickupDateTime()).put("promo_code", "").put("point_redemption", "0"));
        // Cleared so the later assertion proves that tapping the row is what sets the ref.
        g.setOrderRef("");

        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        RecyclerView list = p.findViewById(R.id.active_booking_container).findViewById(R.id.recyclerview);
        ServerRule.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(ref, cell(row(list, 0), R.id.booking_ref_tv));
        row(list, 0).findViewById(R.id.mainLayout).performClick();
        assertEquals(ref, g.getOrderRef());
        KitchenOrderDetailsActivity d = next(p, KitchenOrderDetailsActivity.class);
        // The details screen loads by the ref just set and shows the same RM17.00 and RM23.02 as
        // at checkout.
        ServerRule.waitUntil(() -> text(d, R.id.grand_total_tv).equals("RM23.02"));
        assertEquals("RM17.00", text(d, R.id.total_tv));
        assertEquals("KL Sentral", text(d, R.id.delivery_address_tv));
        assertEquals("Call at the lobby", text(d, R.id.note2Rider_tv));
        RecyclerView rv = d.findViewById(R.id.recyclerview);
        shadowOf(d.getMainLooper()).idle();
        // Rows join the meal name and quantity as "name X qty" and prefix the note with "Note: ".
        assertEquals("Nasi lemak ayam X 2", cell(row(rv, 0), R.id.meal_name_tv));
        assertEquals("Note: less sambal", cell(row(rv, 0), R.id.meal_note_tv));
    }

    /**
     * settle runs first so the list is laid out; findViewHolderForAdapterPosition returns null for
     * a position with no bound holder, which would throw on itemView.
     */
    private static View row(RecyclerView rv, int i) {
        settle();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String cell(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
