package com.welberio.roader.kitchen;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welberio.roader.R;
import com.welberio.roader.ServerRule;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.helpers.MyGlobal;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The customer, cart and orders the kitchen tests start from, as the app and the server leave them. */
class KitchenFixture {

    static final String EMAIL = "siti@example.com";

    /** A registered customer; the kitchen tutorial hidden unless asked for. */
    static MyGlobal customer(boolean tutorial) {
        MyGlobal g = (MyGlobal) RuntimeEnvironment.getApplication();
        g.getSharedPreferences("My_Prefs", 0).edit()
                .putString(g.getString(R.string.customer_email), EMAIL)
                .putString(g.getString(R.string.customer_name), "Siti")
                .putString(g.getString(R.string.customer_phone), "60123456789")
                .putString(g.getString(R.string.customer_status), "active")
                .putInt(g.getString(R.string.hide_tutorial_status), tutorial ? 0 : 1).commit();
        return g;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(new Date());
    }

    static JSONObject post(String task, JSONObject body) throws Exception {
        return new JSONObject(GeneralHelper.performWebServiceCall(
                "https://backend.example/api-v1/android/customer/module_kitchen.php?task=" + task, body.toString(), "POST"));
    }

    /** A lunch cart for now, filled as PlaceOrderActivity fills it (meal id, quantity, note per meal); MyGlobal as it leaves it. */
    static String cart(MyGlobal g, String... mealQtyNote) throws Exception {
        g.setPickupDateTime(now());
        g.setBookingTag(1);
        g.setKitchenOrderType(0);
        String ref = post("list_of_kitchen", new JSONObject().put("email", EMAIL).put("order_tag", "0")
                .put("datetime", g.getPickupDateTime())).getString("order_ref");
        for (int i = 0; i < mealQtyNote.length; i += 3) {
            post("add_to_cart", new JSONObject().put("email", EMAIL).put("meal_id", mealQtyNote[i])
                    .put("quantity", mealQtyNote[i + 1]).put("note", mealQtyNote[i + 2]).put("order_ref", ref)
                    .put("datetime", g.getPickupDateTime()).put("order_tag", "0"));
        }
        g.setOrderRef(ref);
        g.setNumOfOrderInCart(mealQtyNote.length / 3);
        return ref;
    }

    /** The delivery address as the search screen leaves it. */
    static void address(MyGlobal g) {
        g.setPickUpAddress("KL Sentral, Jalan Stesen Sentral 5, 50470 Kuala Lumpur");
        g.setPickUpLatitude(3.134);
        g.setPickUpLongitude(101.6866);
    }

    /** Opens the screen the activity started last, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the payment SDK's screen to be started for a result; its Intent. */
    static Intent paymentIntent(Activity from) throws Exception {
        Intent[] found = {null};
        ServerRule.waitUntil(() -> {
            ShadowActivity.IntentForResult r;
            while (found[0] == null && (r = shadowOf(from).getNextStartedActivityForResult()) != null) {
                if (r.intent.getComponent() != null
                        && "com.welrenex.molpaysdk.WelreNexActivity".equals(r.intent.getComponent().getClassName())) {
                    found[0] = r.intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The last message dialog shown (not a progress dialog), or null. */
    static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Runs the main looper a little ahead, as frames (layout) and handler messages come due. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The server's order record for the ref. */
    static Map<String, String> order(ServerRule rule, String ref) {
        for (Map<String, String> b : rule.server.store.bookings) {
            if (ref.equals(b.get("booking_ref"))) {
                return b;
            }
        }
        return null;
    }
}
