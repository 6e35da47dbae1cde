/*
 * Exercises the kitchen ordering screens against the stub server held by the ServerRule. It covers
 * availability sending the customer to order later, the advance-order date window, checkout
 * preconditions, how each promo type and point redemption change the grand total, and how failed
 * loads or adds are reported. KitchenFixture helpers prepare MyGlobal and the server and read
 * screens back. payFor walks a cart through checkout and terms to the payment intent and keeps the
 * terms screen in a field so a payment result can be fed back to it. Some tests point the
 * roader.server property at a closed local port to cut the network.
 */
package com.welberio.roader.kitchen;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.welberio.roader.R;
import com.welberio.roader.ServerRule;
import com.welberio.roader.helpers.MyGlobal;
import com.welberio.roader.kitchenService.Intro2KitchenActivity;
import com.welberio.roader.kitchenService.KitchenOrderDetailsActivity;
import com.welberio.roader.kitchenService.KitchenTermsAndConditionActivity;
import com.welberio.roader.kitchenService.PlaceOrderActivity;
import com.welberio.roader.kitchenService.ShoppingCartActivity;
import com.welberio.roader.kitchenService.TakeYourPickActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.welberio.stubserver.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.welberio.roader.kitchen.KitchenFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules and branches the kitchen jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class KitchenBranchesTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own rule and the stubs
     * installed with on do not carry over.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void anUnavailableKitchenSendsTheCustomerToOrderLater() throws Exception {
        MyGlobal g = customer(false);
        // The pickup is set to the current time, so a kitchen that needs notice cannot take the
        // order.
        g.setPickupDateTime(now());
        PlaceOrderActivity a = Robolectric.buildActivity(PlaceOrderActivity.class).setup().get();
        Spinner kitchens = a.findViewById(R.id.select_kitchen_spinner);
        // Waits for two kitchens and at least one meal, so the selection below acts on loaded
        // data.
        ServerRule.waitUntil(() -> kitchens.getCount() == 2 && ((Spinner) a.findViewById(R.id.select_menu_spinner)).getCount() > 0);
        // Kak Ani Catering needs a day's notice.
        kitchens.setSelection(1);
        settle();
        Intro2KitchenActivity i = next(a, Intro2KitchenActivity.class);
        assertTrue(a.isFinishing());
        // The order screen finishes and hands over with the EAT_LATER extra, and the date picker
        // must already be open.
        assertEquals("EAT_LATER", i.getIntent().getStringExtra("EAT_LATER"));
        assertNotNull(i.getFragmentManager().findFragmentByTag("DatePickerDialog"));
    }

    @Test
    public void advanceOrdersAreTakenFromTomorrowToEightDaysAhead() {
        MyGlobal g = customer(false);
        // The days bracket the window: today and nine days ahead are refused, tomorrow and eight
        // days ahead are taken.
        int[] days = {0, 1, 8, 9};
        boolean[] accepted = {false, true, true, false};
        for (int i = 0; i < days.length; i++) {
            // A new activity each round keeps one round's started activity from being seen in the
            // next.
            Intro2KitchenActivity a = Robolectric.buildActivity(Intro2KitchenActivity.class).setup().get();
            a.findViewById(R.id.buttonOrderLater).performClick();
            // Running pending transactions makes the picker findable right after the click.
            a.getFragmentManager().executePendingTransactions();
            DatePickerDialog picker = (DatePickerDialog) a.getFragmentManager().findFragmentByTag("DatePickerDialog");
            // The picker offers tomorrow to eight days ahead.
            assertEquals(day(1), String.format("%tF", picker.getMinDate()));
            assertEquals(day(8), String.format("%tF", picker.getMaxDate()));
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, days[i]);
            String date = String.format("%tF", c);
            // Clears earlier toasts so a refusal from a previous round cannot satisfy this round's
            // check.
            ShadowToast.reset();
            // onDateSet is called directly, past the picker's own limits, so the activity's own
            // date check is what decides.
            a.onDateSet(picker, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            Intent next = shadowOf(a).getNextStartedActivity();
            // An accepted day sets the pickup date and booking tag 0; a refused day keeps today's
            // date and tag 1.
            if (accepted[i]) {
                assertEquals(TakeYourPickActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(date, g.getPickupDateTime().substring(0, 10));
                assertEquals(0, g.getBookingTag());
            } else {
                assertNull("day +" + days[i], next);
                assertEquals("Please pick a time in the future...", ShadowToast.getTextOfLatestToast());
                assertEquals(now().substring(0, 10), g.getPickupDateTime().substring(0, 10));
                assertEquals(1, g.getBookingTag());
            }
        }
    }

    @Test
    public void checkoutNeedsItemsAndAnAddress() throws Exception {
        MyGlobal g = customer(false);
        cart(g);
        // The cart screen reports the empty cart on load and again on checkout, each with its own
        // toast text.
        ShoppingCartActivity empty = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        ServerRule.waitUntil(() -> "Your cart is empty.".equals(ShadowToast.getTextOfLatestToast()));
        empty.findViewById(R.id.checkout_btn).performClick();
        assertEquals("Your cart is empty...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());

        cart(g, "101", "1", "");
        ShoppingCartActivity noAddress = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // Waiting for the total shows the cart has loaded before checkout is pressed.
        ServerRule.waitUntil(() -> text(noAddress, R.id.grand_total_tv).startsWith("RM"));
        noAddress.findViewById(R.id.checkout_btn).performClick();
        assertEquals("Please fill in your delivery address...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(noAddress).getNextStartedActivity());
    }

    @Test
    public void eachPromoTypeChangesTheGrandTotalAsTheCartComputesIt() throws Exception {
        MyGlobal g = customer(false);
        cart(g, "101", "2", ""); // RM17.00 + service RM1.02 + delivery RM5.00 = RM23.02
        address(g);
        ShoppingCartActivity a = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        ServerRule.waitUntil(() -> text(a, R.id.grand_total_tv).equals("RM23.02"));
        EditText promo = a.findViewById(R.id.promo_et);
        ImageView icon = a.findViewById(R.id.promo_status_imageView);
        // Each row is a code and the total it must give from RM23.02. For example, JIMAT5 takes 5
        // off for RM18.02, and FREEDEL drops the 1.02 charge and the 5.00 fee, leaving RM17.0.
        // Note the screen prints RM23.02 but RM10.0.
        String[][] cases = {
                {"TEHFREE", "RM23.02"}, // 1: a gift, no change
                {"JIMAT5", "RM18.02"},  // 2: the amount off
                {"MAKAN10", "RM10.0"},  // 3: the amount is the price
                {"FREEDEL", "RM17.0"}}; // 4: no service charge or delivery fee
        for (String[] c : cases) {
            promo.setText(c[0]);
            // The code appearing on MyGlobal shows the server's check has come back, so the total
            // can be read.
            ServerRule.waitUntil(() -> c[0].equals(g.getPromoCode()));
            assertEquals(c[0], c[1], text(a, R.id.grand_total_tv));
            assertEquals(R.mipmap.icon_true, shadowOf(icon.getBackground()).getCreatedFromResId());
        }
        // The loop ends on FREEDEL, so both charges read RM0.
        assertEquals("RM0", text(a, R.id.service_charge_tv));
        assertEquals("RM0", text(a, R.id.delivery_charge_tv));

        // An unknown code: the false icon and the full total again.
        promo.setText("NOSUCHCODE");
        ServerRule.waitUntil(() -> text(a, R.id.grand_total_tv).equals("RM23.02"));
        assertEquals(R.mipmap.false_icon, shadowOf(icon.getBackground()).getCreatedFromResId());

        // The server charges the order as the cart computed it.
        promo.setText("FREEDEL");
        ServerRule.waitUntil(() -> text(a, R.id.grand_total_tv).equals("RM17.0"));
        Intent pay = payFor(g, a);
        // The payment intent carries two decimals, 17.00, where the screen shows RM17.0.
        assertEquals("17.00", pay.getStringExtra("mp_amount"));
        Map<String, String> o = order(rule, g.getOrderRef());
        assertEquals("17.00", o.get("grand_total"));
        assertEquals("FREEDEL", o.get("promo_code"));
    }

    @Test
    public void pointsPayPartOfTheOrderAndACancelledPaymentLeavesItUnpaid() throws Exception {
        MyGlobal g = customer(false);
        Map<String, String> customer = new LinkedHashMap<>();
        customer.put("email", EMAIL);
        customer.put("my_point", "5");
        // The server record gets five points, which the cart shows as " (5) ".
        rule.server.store.customers.put(EMAIL, customer);
        cart(g, "101", "2", "");
        address(g);
        ShoppingCartActivity a = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        ServerRule.waitUntil(() -> text(a, R.id.grand_total_tv).equals("RM23.02"));
        assertEquals(" (5) ", text(a, R.id.no_of_points_tv));
        CheckBox points = a.findViewById(R.id.use_4_discount_cb);
        // Ticking takes the 5 points off RM23.02 for RM18.02, locks the promo field and sets the
        // #pointredemption code. Unticking restores both, and the third click ticks again before
        // paying.
        points.performClick();
        assertEquals("RM18.02", text(a, R.id.grand_total_tv));
        assertFalse(a.findViewById(R.id.promo_et).isEnabled());
        assertEquals("#pointredemption", g.getPromoCode());
        points.performClick();
        assertEquals("RM23.02", text(a, R.id.grand_total_tv));
        assertEquals("", g.getPromoCode());
        points.performClick();

        Intent pay = payFor(g, a);
        assertEquals("18.02", pay.getStringExtra("mp_amount"));
        Map<String, String> o = order(rule, g.getOrderRef());
        assertEquals("18.02", o.get("grand_total"));
        // The order records 5.00 points used, and the customer's balance falls to 0.
        assertEquals("5.00", o.get("points_used"));
        assertEquals("0", customer.get("my_point"));

        // The payer leaves the payment screen: no data comes back.
        shadowOf(terms).receiveResult(pay, Activity.RESULT_CANCELED, null);
        // A cancelled result with null data must raise a dialog mentioning unpaid and leave the
        // order unpaid with an empty transaction id.
        ServerRule.waitUntil(() -> dialog() != null && message(dialog()).contains("unpaid"));
        assertEquals("unpaid", o.get("booking_status"));
        assertEquals("", o.get("third_party_txn_id"));
    }

    @Test
    public void aFailedLoadOrAddIsShownOnceNotResent() throws Exception {
        MyGlobal g = customer(false);
        // cart returns the real order reference, restored below so the later screens load an
        // existing order.
        String ref = cart(g, "101", "1", "");
        g.setPickupDateTime(now());
        PlaceOrderActivity order = Robolectric.buildActivity(PlaceOrderActivity.class).setup().get();
        Spinner meals = order.findViewById(R.id.select_menu_spinner);
        // Two meals must load before the add button is pressed later.
        ServerRule.waitUntil(() -> meals.getCount() == 2);
        // The order is not the customer's: the server's reason.
        g.setOrderRef("RK999999");
        Robolectric.buildActivity(KitchenOrderDetailsActivity.class).setup();
        ServerRule.waitUntil(() -> "Order not found.".equals(ShadowToast.getTextOfLatestToast()));
        // The server's refusal must not leave the latest dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // No network: each screen asks the customer to try again.
        System.setProperty("roader.server", "http://127.0.0.1:1");
        // From here every request fails to connect, and each screen in turn must show the retry
        // toast once.
        order.findViewById(R.id.add_to_cart_btn).performClick();
        triedOnce();
        Robolectric.buildActivity(PlaceOrderActivity.class).setup();
        triedOnce();
        g.setOrderRef(ref);
        Robolectric.buildActivity(ShoppingCartActivity.class).setup();
        triedOnce();
        Robolectric.buildActivity(KitchenOrderDetailsActivity.class).setup();
        triedOnce();
    }

    /**
     * Shared no-network check: the generic toast, no dialog left showing, then a reset so the next
     * screen's toast is read fresh.
     */
    private static void triedOnce() throws Exception {
        ServerRule.waitUntil(() -> "Something went wrong, please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
    }

    @Test
    public void aKitchenWithNoMealLeftOffersNone() throws Exception {
        // Answers the meal-list request with an empty list for this test only.
        rule.server.on("module_kitchen.php?task=list_of_meals", req -> {
            Map<String, Object> r = Store.reply("success", "");
            r.put("list_of_meals", new ArrayList<>());
            return r;
        });
        customer(false).setPickupDateTime(now());
        PlaceOrderActivity a = Robolectric.buildActivity(PlaceOrderActivity.class).setup().get();
        Spinner meals = a.findViewById(R.id.select_menu_spinner);
        // A non-null adapter shows the reply has been handled even though it has no rows.
        ServerRule.waitUntil(() -> meals.getAdapter() != null);
        assertEquals(0, meals.getCount());
        a.findViewById(R.id.add_to_cart_btn).performClick();
        // With no meal to add, pressing add must leave no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPromoChangedAfterCheckoutOrEditedAwayStartsFromTheCartsTotal() throws Exception {
        MyGlobal g = customer(false);
        cart(g, "101", "2", ""); // RM23.02: service RM1.02, delivery RM5.00
        address(g);
        ShoppingCartActivity a = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        ServerRule.waitUntil(() -> text(a, R.id.grand_total_tv).equals("RM23.02"));
        EditText promo = a.findViewById(R.id.promo_et);
        promo.setText("JIMAT5");
        ServerRule.waitUntil(() -> text(a, R.id.grand_total_tv).equals("RM18.02"));
        // To the terms and back: another code.
        a.findViewById(R.id.checkout_btn).performClick();
        // After checkout the cart stays usable: FREEDEL replaces JIMAT5 and is applied to the
        // cart's RM23.02, not the discounted RM18.02, giving RM17.0.
        promo.setText("FREEDEL");
        ServerRule.waitUntil(() -> "FREEDEL".equals(g.getPromoCode()));
        assertEquals("RM17.0", text(a, R.id.grand_total_tv));

        // Edited too short, to an unknown code, or unchecked for want of a network: no promo, the cart's charges.
        String[] edits = {"FREE", "NOSUCHCODE", "JIMAT5"};
        // Each edit starts from FREEDEL, so the charges are RM0 before the edit must bring them
        // back.
        for (String edit : edits) {
            promo.setText("FREEDEL");
            ServerRule.waitUntil(() -> "FREEDEL".equals(g.getPromoCode()));
            if (edit.equals("JIMAT5")) {
                // The last edit runs with the server at a closed port, so the JIMAT5 check fails
                // and the promo must clear rather than keep FREEDEL.
                System.setProperty("roader.server", "http://127.0.0.1:1");
            }
            promo.setText(edit);
            ServerRule.waitUntil(() -> "".equals(g.getPromoCode()));
            assertEquals(edit, "RM23.02", text(a, R.id.grand_total_tv));
            assertEquals("RM1.02", text(a, R.id.service_charge_tv));
            assertEquals("RM5.00", text(a, R.id.delivery_charge_tv));
        }
    }

    /**
     * Today plus the given days as yyyy-MM-dd, the same format used to compare the picker limits.
     */
    private static String day(int ahead) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, ahead);
        return String.format("%tF", c);
    }

    /**
     * Set only by payFor, so a payment result can be delivered to the terms screen; null until
     * payFor runs.
     */
    private KitchenTermsAndConditionActivity terms;

    /** Checks out the cart to the delivery address and accepts the terms; the payment SDK's Intent. */
    private Intent payFor(MyGlobal g, ShoppingCartActivity cart) throws Exception {
        cart.findViewById(R.id.checkout_btn).performClick();
        // The started activity is taken as the terms screen, the one to which the payment result
        // is later returned.
        terms = next(cart, KitchenTermsAndConditionActivity.class);
        terms.findViewById(R.id.accept_btn).performClick();
        return paymentIntent(terms);
    }
}
