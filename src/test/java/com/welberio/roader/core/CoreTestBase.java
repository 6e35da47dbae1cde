/*
 * Gives the core test classes one server rule per test, plus helpers that seed a customer on both
 * the server and the phone. Other helpers read back stored preferences, register an installed
 * package and name the screen an activity started next.
 */
package com.welberio.roader.core;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.welberio.roader.R;
import com.welberio.roader.ServerRule;

import org.junit.Rule;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** What the core tests share: the stand-in server and a customer as registration leaves it. */
public abstract class CoreTestBase {

    /**
     * JUnit runs this rule's before and after around each test, so every test gets a fresh server
     * and fresh system properties.
     */
    @Rule public ServerRule rule = new ServerRule();

    static final String EMAIL = "aminah@mail.example";
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("My_Prefs", 0);

    /** A customer kept by the server and remembered by the phone, with the given status. */
    Map<String, String> customer(String status) {
        Map<String, String> c = new LinkedHashMap<>();
        c.put("email", EMAIL);
        c.put("name", "Aminah");
        c.put("mobile", "+60123456789");
        c.put("cus_status", status);
        rule.server.store.customers.put(EMAIL, c);
        // commit writes synchronously, so the values are in place before the test builds its first
        // activity.
        prefs.edit().putString(app.getString(R.string.customer_email), EMAIL)
                .putString(app.getString(R.string.customer_name), "Aminah")
                .putString(app.getString(R.string.customer_phone), "+60123456789")
                .putString(app.getString(R.string.customer_status), status).commit();
        return c;
    }

    String pref(int key) {
        // An unset key reads as the empty string, not null.
        return prefs.getString(app.getString(key), "");
    }

    void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so two calls see two different starts.
     * With no start it returns null, and this line then throws.
     */
    static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
