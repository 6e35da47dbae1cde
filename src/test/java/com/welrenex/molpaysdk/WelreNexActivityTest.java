/*
 * Drives WelreNexActivity under Robolectric through each checkout path. A test builds the launch
 * Intent with checkout, starts the activity, clicks through its views and fragments, and reads the
 * result the activity finishes with. Asynchronous work, such as the gateway's channel, a fragment
 * swap or an adapter, is awaited with ServerRule.waitUntil before any assertion. Views are found
 * by hint or text through find rather than by ID. Gateway pages are WebViews whose loaded HTML is
 * read through Robolectric's shadow, and page loads are reported to the WebViewClient by hand.
 * Alerts are read and answered through ShadowAlertDialog's latest dialog, so a test must make the
 * dialog appear before answering it.
 */
package com.welrenex.molpaysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welberio.roader.ServerRule;
import com.welrenex.molpaysdk.net.ApiConnection;
import com.welrenex.molpaysdk.view.fragment.ChannelFragment;
import com.welrenex.molpaysdk.view.fragment.CreditCardNoTokenFragment;
import com.welrenex.molpaysdk.view.fragment.EPayFragment;
import com.welrenex.molpaysdk.view.fragment.PermataBankFragment;
import com.welrenex.molpaysdk.view.fragment.SevenElevenFragment;
import com.welrenex.molpaysdk.view.fragment.WebViewFragment;
import com.welrenex.molpaysdk.view.generator.MainActivityView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.Authenticator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The payment as the kitchen checkout starts it, through WelreNexActivity and the SDK's pages. */
@RunWith(RobolectricTestRunner.class)
public class WelreNexActivityTest {

    /**
     * The rule's server answers the activity's gateway requests; some tests override one route
     * with rule.server.on or stop the server to reach the failure paths.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Every test fixes the order ID K-1001, the MYR currency and the billing extras, and varies
     * only the channel and the amount, so each result can be checked against these values.
     */
    private static Intent checkout(String channel, String amount) {
        Bundle bundle = new Bundle();
        bundle.putString("mp_amount", amount);
        bundle.putString("mp_order_ID", "K-1001");
        bundle.putString("mp_bill_name", "Aina Rahman");
        bundle.putString("mp_bill_email", "aina@example.com");
        bundle.putString("mp_bill_mobile", "0123456789");
        bundle.putString("mp_bill_description", "Kitchen order K-1001");
        bundle.putString("mp_currency", "MYR");
        bundle.putString("mp_channel", channel);
        return new Intent(RuntimeEnvironment.getApplication(), WelreNexActivity.class).putExtras(bundle);
    }

    /** Starts the host and waits until the gateway's channel is shown. */
    private static WelreNexActivity start(String channel, String amount) throws Exception {
        // setup() runs create, start and resume. The channel label is filled asynchronously, so an
        // empty tvChannel means the gateway has not answered yet.
        final WelreNexActivity activity = Robolectric.buildActivity(WelreNexActivity.class, checkout(channel, amount)).setup().get();
        ServerRule.waitUntil(() -> activity.activityView.tvChannel.length() > 0);
        return activity;
    }

    private static Fragment page(WelreNexActivity activity) {
        // Whatever fragment currently sits in the activity's container, or null before any page is
        // shown, as amountBelowTheChannelsMinimumIsRefused asserts.
        return activity.getFragmentManager().findFragmentById(MainActivityView.FRAGMENT_CONTAINER_ID);
    }

    private static WebView gatewayPage(final WelreNexActivity activity) throws Exception {
        ServerRule.waitUntil(() -> page(activity) instanceof WebViewFragment);
        // Assumes the WebViewFragment's root is a ViewGroup whose first child is the WebView; any
        // other layout makes these casts fail.
        return (WebView) ((ViewGroup) page(activity).getView()).getChildAt(0);
    }

    private static String html(WebView web) {
        // The data passed to the WebView's last loadData call, as recorded by Robolectric's
        // shadow.
        return shadowOf(web).getLastLoadData().data;
    }

    private static void answerLatestAlert(int button) {
        // Clicks a button on the most recently shown alert, so the caller must have triggered that
        // dialog first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    private static String latestAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown, so a test that expects a message fails on the
        // comparison instead of throwing.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static Intent finishedWith(final WelreNexActivity activity, int resultCode) throws Exception {
        // Waits for finish(), then checks the code given to setResult. The cancel tests expect the
        // returned Intent to be null.
        ServerRule.waitUntil(activity::isFinishing);
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void checkoutPaymentComesBackUnpaid() throws Exception {
        // The summary shows the gateway's display name for the channel ("Maybank2u") and the
        // currency joined to the amount ("MYR 23.50").
        WelreNexActivity activity = start("maybank2u", "23.50");
        assertEquals("Maybank2u", activity.activityView.tvChannel.getText().toString());
        assertEquals("MYR 23.50", activity.activityView.tvAmount.getText().toString());

        activity.activityView.btnProceed.performClick();
        WebView web = gatewayPage(activity);
        assertTrue(html(web).contains("K-1001: MYR 23.50"));
        // closeView is visible once the gateway page is up; other tests click it to cancel.
        assertEquals(View.VISIBLE, activity.activityView.closeView.getVisibility());

        // Following the page's Continue link ends the payment. The link ends in tranID, which must
        // match the transaction ID in the result.
        String link = followContinue(activity);
        Intent result = finishedWith(activity, Activity.RESULT_OK);
        assertEquals("11", result.getStringExtra("mp_status_code"));
        assertEquals("Payment not completed", result.getStringExtra("mp_error_desc"));
        assertTrue(link.endsWith("tranID=" + result.getStringExtra("mp_transaction_id")));
        assertEquals("maybank2u", result.getStringExtra("mp_channel"));
        assertEquals("K-1001", result.getStringExtra("mp_order_ID"));
        assertEquals("23.50", result.getStringExtra("mp_amount"));
        assertEquals("aina@example.com", result.getStringExtra("mp_bill_email"));
    }

    @Test
    public void aChannelChosenFromTheListReachesItsPage() throws Exception {
        // Launched with the "multi" channel and mp_channel_editing set to true, the payer can tap
        // the channel label to choose a channel from the gateway's list.
        Intent multi = checkout("multi", "1.50").putExtra("mp_channel_editing", true);
        final WelreNexActivity activity = Robolectric.buildActivity(WelreNexActivity.class, multi).setup().get();
        activity.activityView.tvChannel.performClick();
        assertTrue(page(activity) instanceof ChannelFragment);
        final ListView list = find(page(activity).getView(), null);
        ServerRule.waitUntil(() -> list.getAdapter() != null);
        // Position 1 is the card channel. Choosing it with 1.50 trips its 2.00 minimum and keeps
        // the list. Position 0 (Maybank2u) then goes on to its gateway page.
        assertEquals("Credit / debit card", list.getItemAtPosition(1).toString());

        list.performItemClick(null, 1, 1);
        find(page(activity).getView(), "Continue").performClick();
        assertEquals("Minimum amount must be above 2.00", latestAlertMessage());

        list.performItemClick(null, 0, 0);
        find(page(activity).getView(), "Continue").performClick();
        assertTrue(html(gatewayPage(activity)).contains("<h3>Maybank2u</h3>"));
    }

    @Test
    public void channelTheGatewayDoesNotOfferIsReported() throws Exception {
        // cimb is not among the gateway's channels. The activity shows an alert and the retry
        // button, and leaves the channel label empty.
        final WelreNexActivity activity = Robolectric.buildActivity(WelreNexActivity.class, checkout("cimb", "23.50")).setup().get();
        ServerRule.waitUntil(() -> activity.activityView.btnRetry.getVisibility() == View.VISIBLE);
        assertEquals("Channel not found / Currently not supported", latestAlertMessage());
        assertEquals(0, activity.activityView.tvChannel.length());
    }

    @Test
    public void amountBelowTheChannelsMinimumIsRefused() throws Exception {
        WelreNexActivity card = start("credit", "1.50");
        card.activityView.btnProceed.performClick();
        // Idles the main looper so the alert posted after the click is shown. The activity stays
        // open, shows no page, and hides its progress view again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Minimum amount must be above 2.00", latestAlertMessage());
        assertEquals(View.GONE, card.activityView.rlProgress.getVisibility());
        assertNull(page(card));
        assertFalse(card.isFinishing());
    }

    @Test
    public void aCountrySearchDeletedFromTheKeyboardShowsEveryCountry() throws Exception {
        final WelreNexActivity activity = start("credit", "23.50");
        activity.activityView.btnProceed.performClick();
        ServerRule.waitUntil(() -> page(activity) instanceof CreditCardNoTokenFragment);
        find(page(activity).getView(), "Country").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The country picker is a fragment added under the tag "countries", separate from the
        // container, so page() still returns the card form.
        View countries = activity.getFragmentManager().findFragmentByTag("countries").getView();
        final ListView list = find(countries, null);
        // The count before searching. Clearing the search must bring back exactly this count, not
        // just any non-empty list.
        final int all = list.getAdapter().getCount();
        ((TextView) find(countries, "Search")).setText("Singapore");
        // Filtering completes asynchronously, so the count is polled rather than read right after
        // setText.
        ServerRule.waitUntil(() -> list.getAdapter().getCount() == 1);
        ((TextView) find(countries, "Search")).setText("");
        ServerRule.waitUntil(() -> list.getAdapter().getCount() == all);
    }

    @Test
    public void cardNumberMustPassTheLuhnCheck() throws Exception {
        final WelreNexActivity activity = start("credit", "23.50");
        // cardForm picks Singapore, which fills the Country field with "SG"; for this country the
        // bank name is typed in.
        View form = cardForm(activity, "Singapore");
        assertEquals("SG", ((TextView) find(form, "Country")).getText().toString());
        ((TextView) find(form, "Bank name")).setText("DBS");
        TextView number = find(form, "Card number");
        // Fails the Luhn check. Counting from the right, every second digit is doubled: the
        // leading 4 gives 8 and the seven other doubled 1s give 14. The eight undoubled digits
        // give 7 + 2 = 9. That sums to 31, not a multiple of 10. Ending in 1 instead gives 30,
        // which passes.
        number.setText("4111 1111 1111 1112");
        find(form, "Proceed").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invalid credit card number", latestAlertMessage());
        // A rejected number leaves the payer on the card form.
        assertTrue(page(activity) instanceof CreditCardNoTokenFragment);

        number.setText("4111 1111 1111 1111");
        find(form, "Proceed").performClick();
        assertTrue(html(gatewayPage(activity)).contains("Credit / debit card"));
    }

    @Test
    public void aMalaysianCardTakesItsBankFromTheGatewaysList() throws Exception {
        final WelreNexActivity activity = start("credit", "23.50");
        // For Malaysia the bank is chosen from a list the gateway supplies instead of being typed;
        // item 1 of that list is CIMB Bank.
        View form = cardForm(activity, "Malaysia");
        find(form, "Bank").performClick();
        // The bank list arrives asynchronously, so the test waits for its dialog before reading
        // it.
        ServerRule.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("CIMB Bank", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1].toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(find(form, "CIMB Bank").isShown());

        ((TextView) find(form, "Card number")).setText("4111 1111 1111 1111");
        find(form, "Proceed").performClick();
        assertTrue(html(gatewayPage(activity)).contains("Credit / debit card"));
    }

    @Test
    public void aCashPaymentGivesItsReceiptAndOnCloseItsResult() throws Exception {
        // channels[i] and receipts[i] pair up, so a new cash channel needs its receipt fragment
        // class at the same index. Each round starts a fresh activity, and only the last one
        // (Cash-711) is checked further.
        String[] channels = {"Cash-PermataBank", "Cash-epay", "Cash-711"};
        Class<?>[] receipts = {PermataBankFragment.class, EPayFragment.class, SevenElevenFragment.class};
        WelreNexActivity activity = null;
        for (int i = 0; i < channels.length; i++) {
            // started is a final copy for the lambda below, because activity is reassigned each
            // round.
            final WelreNexActivity started = activity = start(channels[i], "23.50");
            activity.activityView.btnProceed.performClick();
            followContinue(activity);
            // After the Continue link, the web page gives way to the channel's receipt fragment.
            ServerRule.waitUntil(() -> !(page(started) instanceof WebViewFragment));
            assertEquals(receipts[i], page(activity).getClass());
        }
        Bundle receipt = page(activity).getArguments();
        // The payment code is 88 followed by 11 digits, 13 characters in all. It appears on the
        // receipt together with the amount text "MYR23.50*".
        assertTrue(receipt.getString("PCODE").matches("88\\d{11}"));
        assertTrue(find(page(activity).getView(), receipt.getString("PCODE")).isShown());
        assertTrue(find(page(activity).getView(), "MYR23.50*").isShown());

        // Closing and confirming on a receipt finishes with RESULT_OK, status "22" and the
        // receipt's transaction ID.
        activity.activityView.closeView.performClick();
        answerLatestAlert(DialogInterface.BUTTON_POSITIVE);
        Intent result = finishedWith(activity, Activity.RESULT_OK);
        assertEquals("22", result.getStringExtra("mp_status_code"));
        assertEquals("Cash-711", result.getStringExtra("mp_channel"));
        assertEquals(receipt.getString("mp_transaction_id"), result.getStringExtra("mp_transaction_id"));
    }

    @Test
    public void closingThePageAsksFirstAndGivesTheServersUnpaidResult() throws Exception {
        WelreNexActivity activity = start("maybank2u", "23.50");
        activity.activityView.btnProceed.performClick();
        WebView web = gatewayPage(activity);

        // Back on the gateway page asks first. The negative button keeps the page open; the
        // positive one finishes with the server's result, whose description says the payer
        // cancelled.
        activity.onBackPressed();
        answerLatestAlert(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(page(activity) instanceof WebViewFragment);

        activity.onBackPressed();
        answerLatestAlert(DialogInterface.BUTTON_POSITIVE);
        Intent result = finishedWith(activity, Activity.RESULT_OK);
        assertEquals("11", result.getStringExtra("mp_status_code"));
        assertEquals("Payment cancelled by the payer", result.getStringExtra("mp_error_desc"));
        // The trailing "<" makes the match stop at the end of the ID, so an ID that only shares a
        // prefix with the one in the page would not pass.
        assertTrue(html(web).contains("Transaction " + result.getStringExtra("mp_transaction_id") + "<"));
    }

    @Test
    public void anAfternoonExpiryIsShownInTheDaysHours() throws Exception {
        // No channel is needed here: viewReceipt is called directly with a bundle that holds only
        // the channel and the expiry.
        WelreNexActivity activity = Robolectric.buildActivity(WelreNexActivity.class, checkout("multi", "23.50")).setup().get();
        Bundle receipt = new Bundle();
        receipt.putString("mp_channel", "Cash-epay");
        receipt.putString("EXPIRED_AT", "2031-12-24 15:30:00");
        activity.viewReceipt(receipt);
        // A 15:30 expiry must appear exactly as 15:30, so printing it in 12-hour form would fail
        // this check.
        assertNotNull(find(page(activity).getView(), "** Please pay before 2031-12-24 15:30:00"));
    }

    @Test
    public void molWalletIsHandedTheGatewaysTransaction() throws Exception {
        // A package named com.mol.molwallet, installed in the shadow PackageManager, makes the
        // wallet app look present to the activity.
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.mol.molwallet";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wallet);
        final WelreNexActivity activity = start("molwallet", "23.50");
        activity.activityView.btnProceed.performClick();
        // Proceeding hands the payment to that app through startActivityForResult, which is
        // awaited here.
        ServerRule.waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The wallet receives the same transaction ID that the activity keeps in its args.
        assertEquals(activity.args.getString("mp_transaction_id"), pay.getStringExtra("mp_transaction_id"));
        assertEquals("K-1001", activity.args.getString("mp_order_ID"));
    }

    @Test
    public void aPageWithoutTheGatewaysChannelFinishesAndAsksBeforeResendingAForm() throws Exception {
        // Reports that a page without the gateway's channel has finished loading.
        WebView web = webPage();
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://payment.example/pay.php");

        final List<Integer> sent = new ArrayList<>();
        Handler form = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                sent.add(message.what);
            }
        };
        // onFormResubmission's arguments are the don't-resend message (what 0) and the resend
        // message (what 1). Neither may be sent before the payer answers the alert.
        shadowOf(web).getWebViewClient().onFormResubmission(web, form.obtainMessage(0), form.obtainMessage(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent.isEmpty());
        answerLatestAlert(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button sends only the don't-resend message.
        assertEquals(Collections.singletonList(0), sent);
    }

    @Test
    public void aClosedPopupGivesTheBackKeyBackToThePage() throws Exception {
        WebView web = webPage();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // The popup's Message carries a WebViewTransport, which onCreateWindow is expected to fill
        // with the new WebView so that onCloseWindow can be given it back.
        Message popup = Message.obtain(new Handler(Looper.getMainLooper()), 0, web.new WebViewTransport());
        chrome.onCreateWindow(web, false, true, popup);
        chrome.onCloseWindow(((WebView.WebViewTransport) popup.obj).getWebView());
        // View has no getter for its key listener, so it is read through the framework's internal
        // mListenerInfo and mOnKeyListener fields.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        // Once the popup is closed, back on the main page is consumed and asks "Are you sure?".
        assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("Are you sure?", latestAlertMessage());
    }

    @Test
    public void aResultPageWithoutTheTransactionCancels() throws Exception {
        WelreNexActivity activity = start("maybank2u", "23.50");
        activity.activityView.btnProceed.performClick();
        // The result page is replaced by one that carries no transaction, so following Continue
        // finishes with RESULT_CANCELED and no data.
        rule.server.on("NBepay/result.php", req -> "<html><body>Thank you</body></html>");
        followContinue(activity);
        assertNull(finishedWith(activity, Activity.RESULT_CANCELED));
    }

    @Test
    public void aRequestsCredentialsAreNotOfferedToOtherServers() throws Exception {
        String gateway = System.getProperty("molpay.server") + "/WelreNex/API/chips/index.php";
        // The merchant credentials are used for the gateway request, which must answer, while a
        // password request for another host must get null from the default Authenticator.
        assertNotNull(ApiConnection.createPOST(gateway, "api_type=5", "merchant", "secret").requestSyncCall());
        assertNull(Authenticator.requestPasswordAuthentication("backend.example", null, 443, "https", "Login", "basic"));
    }

    @Test
    public void noAnswerFromTheGatewayCancels() throws Exception {
        WelreNexActivity activity = start("maybank2u", "23.50");
        activity.activityView.btnProceed.performClick();
        gatewayPage(activity);
        // With the server stopped after the page is up, the close confirmation gets no answer, and
        // the activity cancels with no data.
        rule.server.stop();

        activity.activityView.closeView.performClick();
        answerLatestAlert(DialogInterface.BUTTON_POSITIVE);
        assertNull(finishedWith(activity, Activity.RESULT_CANCELED));
    }

    /** The SDK's web page opened in a summary without a channel, on a page with a form. */
    private static WebView webPage() throws Exception {
        // Uses a "multi" activity and shows a WebViewFragment with inline HTML holding a POST
        // form, without going through the gateway.
        WelreNexActivity activity = Robolectric.buildActivity(WelreNexActivity.class, checkout("multi", "23.50")).setup().get();
        Bundle args = new Bundle();
        args.putString("WEB_CONTENT", "<html><body><form method=\"post\"></form></body></html>");
        activity.showPage(WebViewFragment.Instance(args));
        return gatewayPage(activity);
    }

    /** Follows the gateway page's Continue link, as the WebView reports it loaded; returns the link. */
    private static String followContinue(WelreNexActivity activity) throws Exception {
        WebView web = gatewayPage(activity);
        // Takes the first href in the loaded HTML; assertTrue fails the test if the page has no
        // link.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html(web));
        assertTrue(link.find());
        // Tells the client that the link finished loading, as the WebView would after a real load.
        shadowOf(web).getWebViewClient().onPageFinished(web, link.group(1));
        return link.group(1);
    }

    /** Proceeds to the card form and fills it but for the card number and the bank, the country picked from the SDK's list. */
    private static View cardForm(final WelreNexActivity activity, String country) throws Exception {
        activity.activityView.btnProceed.performClick();
        ServerRule.waitUntil(() -> page(activity) instanceof CreditCardNoTokenFragment);
        View form = page(activity).getView();
        // The country list is filtered down to a single row before that row is clicked, so the
        // country name must match exactly one entry.
        find(form, "Country").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View countries = activity.getFragmentManager().findFragmentByTag("countries").getView();
        ((TextView) find(countries, "Search")).setText(country);
        final ListView list = find(countries, null);
        ServerRule.waitUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        ((TextView) find(form, "MM")).setText("12");
        ((TextView) find(form, "YYYY")).setText("2031");
        ((TextView) find(form, "CVV")).setText("123");
        return form;
    }

    /** The view under root whose hint or text is the label; with no label, the first list. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, String label) {
        // With a null label any ListView matches; otherwise a TextView matches on its hint or its
        // text. String.valueOf keeps a missing hint from throwing.
        if (label == null ? root instanceof ListView
                : root instanceof TextView && (label.equals(String.valueOf(((TextView) root).getHint()))
                || label.equals(((TextView) root).getText().toString()))) {
            return (T) root;
        }
        // Searches depth-first in child order and returns the first match, or null when nothing
        // matches, so a later view with the same label is never found.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
