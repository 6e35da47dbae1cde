/*
 * Tests the referral screen and the claim form. setUp gives an active customer the code RD1234, 10
 * points and none redeemed, both on the stub server record and in preferences.
 * ShareReferralActivity must show the code and the points, share the code, and open ClaimActivity
 * with the commission. A valid claim must be stored with its fields formatted and the points moved
 * from my_point to redeem_point, while an account number of the wrong length must leave the store
 * and the points unchanged.
 */
package com.welberio.roader.core;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.welberio.roader.R;
import com.welberio.roader.ServerRule;
import com.welberio.roader.profileModule.ClaimActivity;
import com.welberio.roader.profileModule.ShareReferralActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareToEarnTest extends CoreTestBase {

    Map<String, String> customer;

    @Before
    public void setUp() {
        customer = customer("active");
        customer.put("referal_code", "RD1234");
        customer.put("my_point", "10");
        customer.put("redeem_point", "0");
        // commit writes synchronously, so the code is on disk before any activity is built.
        prefs.edit().putString(app.getString(R.string.customer_referral_code), "RD1234").commit();
    }

    /**
     * Builds ClaimActivity with a 10.0 commission, types the three fields and submits, returning
     * the activity for the caller's checks.
     */
    private ClaimActivity claim(String name, String account, String bank) {
        Intent intent = new Intent(app, ClaimActivity.class).putExtra("totalCommission", 10.0);
        ClaimActivity claim = Robolectric.buildActivity(ClaimActivity.class, intent).setup().get();
        ((EditText) claim.findViewById(R.id.edtName)).setText(name);
        ((EditText) claim.findViewById(R.id.edtAccount)).setText(account);
        ((EditText) claim.findViewById(R.id.edtBankName)).setText(bank);
        claim.findViewById(R.id.btnSubmit).performClick();
        return claim;
    }

    @Test
    public void shareToEarnShowsTheCodeAndThePointsAndClaimsThem() throws Exception {
        ShareReferralActivity share = Robolectric.buildActivity(ShareReferralActivity.class).setup().get();
        assertEquals("RD1234", ((TextView) share.findViewById(R.id.referral_code_tv)).getText().toString());
        TextView points = share.findViewById(R.id.my_point_tv);
        // The points text starts empty, so the test waits for it to fill before reading it.
        ServerRule.waitUntil(() -> points.getText().length() > 0);
        // Points show as "RM", a space and the whole number, so 10 points reads "RM 10".
        assertEquals("RM 10", points.getText().toString());

        share.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The share button starts a chooser; its wrapped EXTRA_INTENT carries text that must
        // contain the code.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("RD1234"));

        share.findViewById(R.id.claim_btn).performClick();
        Intent intent = shadowOf(share).getNextStartedActivity();
        assertEquals(ClaimActivity.class.getName(), intent.getComponent().getClassName());
        // A delta of 0 means the commission must be exactly 10.0.
        assertEquals(10.0, intent.getDoubleExtra("totalCommission", 0), 0);

        ClaimActivity claim = claim("aminah yusof", "1234567812345678", "maybank");
        assertEquals("RM 10.0", ((TextView) claim.findViewById(R.id.tvRM)).getText().toString());
        // The toast and the finishing state are checked straight after submit, while the server
        // write is waited for separately.
        assertEquals("Your request is submitted. We will contact you shortly...", ShadowToast.getTextOfLatestToast());
        assertTrue(claim.isFinishing());
        ServerRule.waitUntil(() -> !rule.server.store.list("claims").isEmpty());
        Map<String, Object> kept = rule.server.store.list("claims").get(0);
        // The 16-digit account number is stored in groups of four with spaces, and the lower-case
        // name and bank come back upper-cased.
        assertEquals("1234 5678 1234 5678", kept.get("account_no"));
        assertEquals("AMINAH YUSOF", kept.get("account_name"));
        assertEquals("MAYBANK", kept.get("bank_name"));
        // Claiming moves all 10 points: my_point drops to 0 and redeem_point rises to 10.
        assertEquals("0", customer.get("my_point"));
        assertEquals("10", customer.get("redeem_point"));
    }

    @Test
    public void anAccountNumberOfTheWrongLengthIsRefused() throws Exception {
        // Eight digits instead of the sixteen in the valid claim must raise an alert titled
        // Account Number and keep the activity open.
        ClaimActivity claim = claim("AMINAH YUSOF", "12345678", "MAYBANK");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Account Number", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertFalse(claim.isFinishing());
        // The sleep gives any request sent by mistake time to arrive before the store and points
        // are checked unchanged.
        Thread.sleep(300);
        assertTrue(rule.server.store.list("claims").isEmpty());
        assertEquals("10", customer.get("my_point"));
    }
}
