/*
 * Tests the four-box activation screen. setUp gives a pending customer the code 4321 on the stub
 * server and builds VerificationActivity, and typeCode puts one digit in each box. The right code
 * must activate the customer, open ProfileActivity, start token registration and store a referral
 * code. A wrong code must show the server's reason and keep the customer pending, and resend must
 * issue a new code.
 */
package com.welberio.roader.core;

import android.widget.EditText;
import android.widget.TextView;

import com.welberio.roader.R;
import com.welberio.roader.ServerRule;
import com.welberio.roader.profileModule.ProfileActivity;
import com.welberio.roader.pushNotificationModule.RegistrationIntentService;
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
public class VerificationTest extends CoreTestBase {

    Map<String, String> customer;
    VerificationActivity verify;

    @Before
    public void setUp() {
        customer = customer("pending");
        // A fixed code, so the test knows which digits are right.
        customer.put("activation_code", "4321");
        verify = Robolectric.buildActivity(VerificationActivity.class).setup().get();
    }

    private void typeCode(String code) {
        // Box ids in reading order; the code string needs at least four characters or substring
        // throws.
        int[] ids = {R.id.verifyFirstChar_et, R.id.verifySecondChar_et, R.id.verifyThirdChar_et, R.id.verifyFourthChar_et};
        // No button is pressed, since filling the boxes is expected to submit the code on its own.
        for (int i = 0; i < 4; i++) {
            ((EditText) verify.findViewById(ids[i])).setText(code.substring(i, i + 1));
        }
    }

    @Test
    public void theFourthDigitActivatesTheCustomerAndOpensTheProfile() throws Exception {
        installPlayServices();
        assertEquals("+60123456789", ((TextView) verify.findViewById(R.id.customer_no_tv)).getText().toString());
        typeCode("4321");
        ServerRule.waitUntil(() -> shadowOf(verify).peekNextStartedActivity() != null);
        assertEquals(ProfileActivity.class.getName(), next(verify));
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("active", pref(R.string.customer_status));
        assertEquals("active", customer.get("cus_status"));
        // Activation gives a referral code of RD plus four digits, which must also be saved to
        // preferences.
        assertTrue(customer.get("referal_code").matches("RD\\d{4}"));
        assertEquals(customer.get("referal_code"), pref(R.string.customer_referral_code));
    }

    @Test
    public void aWrongCodeShowsTheServersReason() throws Exception {
        typeCode("1111");
        ServerRule.waitUntil(() -> "Wrong activation code.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertEquals("pending", pref(R.string.customer_status));
    }

    @Test
    public void resendMakesANewCode() throws Exception {
        // "none" cannot match four digits, so the final check proves resend wrote a fresh code.
        customer.put("activation_code", "none");
        verify.findViewById(R.id.textViewResendCode).performClick();
        ServerRule.waitUntil(() -> "Activation Code Send Successfully...".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(customer.get("activation_code").matches("\\d{4}"));
    }
}
