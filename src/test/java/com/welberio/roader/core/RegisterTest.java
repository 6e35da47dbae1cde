/*
 * Drives RegisterActivity's form with the SIM country set to Malaysia. The fill helper types name,
 * email, phone and referral code and presses Next. The tests then check the saved preferences, the
 * stub server's customer record, the toasts for refusals, the country-code picker dialog and the
 * terms link. setUp sets the SIM country before building the activity, and the first test expects
 * the code field to read (60) from the start.
 */
package com.welberio.roader.core;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.welberio.roader.R;
import com.welberio.roader.ServerRule;
import com.welberio.roader.WebActivity;
import com.welberio.roader.registration.RegisterActivity;
import com.welberio.roader.registration.VerificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends CoreTestBase {

    /**
     * Rebuilt in each setUp, so every test starts from an empty form.
     */
    RegisterActivity register;

    @Before
    public void setUp() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("my");
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    private void fill(String name, String email, String phone, String referral) {
        ((EditText) register.findViewById(R.id.editTextName)).setText(name);
        ((EditText) register.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) register.findViewById(R.id.editTextPhone)).setText(phone);
        ((EditText) register.findViewById(R.id.editTextReferralCode)).setText(referral);
        // Pressing Next after all four fields are set is the only submit step; each test reads the
        // outcome afterwards.
        register.findViewById(R.id.buttonNext).performClick();
    }

    private String code() {
        // The field holds the dialling code in parentheses, such as "(60)", not the bare digits.
        return ((EditText) register.findViewById(R.id.editTextCountryCode)).getText().toString();
    }

    @Test
    public void registeringKeepsTheCustomerAndOpensVerification() throws Exception {
        assertEquals("(60)", code());
        fill("Aminah Yusof", EMAIL, "0123456789", "");
        ServerRule.waitUntil(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(VerificationActivity.class.getName(), next(register));
        // The saved phone joins the code with the local number minus its leading zero: "(60)" and
        // 0123456789 give +60123456789.
        assertEquals("+60123456789", pref(R.string.customer_phone));
        assertEquals(EMAIL, pref(R.string.customer_email));
        assertEquals("pending", pref(R.string.customer_status));
        // The server record is keyed by email; its activation code must be exactly four digits.
        Map<String, String> customer = rule.server.store.customers.get(EMAIL);
        assertEquals("Aminah Yusof", customer.get("name"));
        assertTrue(customer.get("activation_code").matches("\\d{4}"));
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        fill("Aminah Yusof", EMAIL, "", "");
        // The toast is checked with no wait; the sleep then gives any request sent by mistake time
        // to arrive before the store is checked empty.
        assertEquals(app.getString(R.string.fill_in_all_inputs), ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertTrue(rule.server.store.customers.isEmpty());
    }

    @Test
    public void theServersReasonIsShownWhenItRefuses() throws Exception {
        // RD0000 is a referral code the stub server refuses, and the test waits for the toast to
        // carry the server's own reason.
        fill("Aminah Yusof", EMAIL, "123456789", "RD0000");
        ServerRule.waitUntil(() -> "Invalid referral code.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void countryPickerSearchesByNameAndSetsTheCode() {
        register.findViewById(R.id.editTextCountryCode).performClick();
        // Idling the main looper runs the pending fragment transaction, so the picker can then be
        // found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) register.getSupportFragmentManager().findFragmentByTag("countrySelect");
        ListView list = picker.getDialog().findViewById(R.id.listView);
        // At least eleven countries are listed before any filter.
        assertTrue(list.getAdapter().getCount() >= 11);

        ((EditText) picker.getDialog().findViewById(R.id.editTextSearch)).setText("sing");
        // Typing "sing" narrows the list to a single entry; clicking it must set "(65)" and close
        // the dialog.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("(65)", code());
        // The dialog may be gone or merely hidden; either passes.
        assertFalse(picker.getDialog() != null && picker.getDialog().isShowing());
    }

    @Test
    public void termsOpenTheTermsPage() {
        register.findViewById(R.id.textViewTerms2).performClick();
        // The terms page is started from the recorded intent so the URL its WebView loaded can be
        // read.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, shadowOf(register).getNextStartedActivity()).setup().get();
        assertEquals("http://www.app.example/term_condition.htm", shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
    }
}
