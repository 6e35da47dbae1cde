/*
 * The accept button starts checkout, and the steps then run as a chain of callbacks: place the
 * order, take the payment, report the payment result, and show the outcome. The order is placed on
 * a background task; its success opens the payment screen, and that screen's result triggers a
 * status update. The paid field carries the payment result over to the final callback, and both
 * network steps share one progress dialog. Order data comes from MyGlobal and customer details
 * from the "My_Prefs" preferences.
 */
package com.welberio.roader.kitchenService;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welberio.roader.MainActivity;
import com.welberio.roader.R;
import com.welberio.roader.entities.NormalResponseEntity;
import com.welberio.roader.entities.UpdateOrderStatusEntity;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.helpers.MyGlobal;
import com.welrenex.molpaysdk.WelreNexActivity;

import java.util.Locale;

/**
 * Checkout: shows the terms; on accept it places the cart's order, takes the payment through the
 * payment SDK and reports the payment result to the server, then tells the customer the outcome.
 */
public class KitchenTermsAndConditionActivity extends AppCompatActivity implements View.OnClickListener,
        AsyncInsertNewOrderWebService, AsyncUpdateOrderStatusWebService {

    /**
     * Lets onActivityResult pick out the payment screen's result from any other.
     */
    private static final int REQUEST_CODE_FOR_PAYMENT = 35;

    Button accept_btn;
    ProgressDialog pd;
    SharedPreferences sPref;
    MyGlobal global;

    /**
     * Set in onActivityResult and read when the status update returns, to choose the final
     * message.
     */
    boolean paid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kitchen_terms_and_condition);

        // The cast throws unless MyGlobal is the app's Application class.
        global = (MyGlobal) getApplicationContext();
        // The customer's name, email and phone are read from this file under string-resource keys.
        sPref = getSharedPreferences("My_Prefs", MODE_PRIVATE);
        pd = new ProgressDialog(this);
        accept_btn = (Button) findViewById(R.id.accept_btn);
        accept_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.accept_btn) {
            placeOrder();
        }
    }

    private void placeOrder() {
        pd.setMessage(getString(R.string.your_msg_has_been_sent));
        // The user can close the dialog, but the request keeps running and its callback still
        // fires.
        pd.setCancelable(true);
        pd.show();

        String email = sPref.getString(getString(R.string.customer_email), "");
        String vCode = GeneralHelper.md5(email + global.getOrderRef());

        InsertNewOrderWebService thread = new InsertNewOrderWebService();
        // Thirteen arguments in a fixed order. The twelfth is "1" only for the point-redemption
        // promo code, and the vcode comes last.
        thread.execute(email, global.getPickUpAddress(), String.valueOf(global.getPickUpLatitude()),
                String.valueOf(global.getPickUpLongitude()), global.getDeliveryTimeRange(), global.getOrderRef(),
                String.valueOf(global.getBookingTag()), global.getNoteToDrive(),
                String.valueOf(global.getKitchenOrderType()), global.getPickupDateTime(), global.getPromoCode(),
                global.getPromoCode().equals("#pointredemption") ? "1" : "0", vCode);
        thread.delegate = this;
    }

    @Override
    public void onProcessFinish(NormalResponseEntity normalResponseEntity) {
        pd.dismiss();
        // A null result means the request or its parsing failed.
        if (normalResponseEntity == null) {
            Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
        } else if (normalResponseEntity.status.equalsIgnoreCase("success")) {
            // Payment starts only after the server has accepted the order.
            startPayment();
        } else {
            Toast.makeText(this, normalResponseEntity.reason, Toast.LENGTH_LONG).show();
        }
    }

    private void startPayment() {
        Bundle bundle = new Bundle();
        // Locale.US keeps a dot as the decimal separator, giving two decimals. For example, "12.5"
        // is sent as "12.50".
        bundle.putString("mp_amount", String.format(Locale.US, "%.2f", Double.valueOf(global.getGrandTotal())));
        bundle.putString("mp_order_ID", global.getOrderRef());
        bundle.putString("mp_bill_name", sPref.getString(getString(R.string.customer_name), ""));
        bundle.putString("mp_bill_email", sPref.getString(getString(R.string.customer_email), ""));
        bundle.putString("mp_bill_mobile", sPref.getString(getString(R.string.customer_phone), ""));
        bundle.putString("mp_bill_description", "Roader Kitchen order " + global.getOrderRef());
        // The currency and payment channel are fixed for every order.
        bundle.putString("mp_currency", "MYR");
        bundle.putString("mp_channel", "maybank2u");
        startActivityForResult(new Intent(this, WelreNexActivity.class).putExtras(bundle), REQUEST_CODE_FOR_PAYMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_FOR_PAYMENT) {
            return;
        }
        // The SDK answers RESULT_OK with the gateway's result, or RESULT_CANCELED with no data.
        String orderID = "", txnID = "", channel = "";
        // Reset first, so a cancelled attempt reports unpaid even after an earlier result.
        paid = false;
        if (resultCode == RESULT_OK && data != null) {
            paid = "00".equals(data.getStringExtra("mp_status_code"));
            // The "" + prefix turns a missing extra into the text "null" instead of a null
            // reference.
            orderID = "" + data.getStringExtra("mp_order_ID");
            txnID = "" + data.getStringExtra("mp_transaction_id");
            channel = "" + data.getStringExtra("mp_channel");
        }

        pd.setMessage(getString(R.string.your_msg_has_been_sent));
        pd.show();

        // On a cancel all three values are "", so the vcode is just the hash of the order ref.
        String vCode = GeneralHelper.md5(orderID + global.getOrderRef() + txnID + channel);
        UpdateOrderStatusWebService thread = new UpdateOrderStatusWebService();
        // The update is sent whether or not the payment succeeded, so the server also hears of
        // unpaid orders.
        thread.execute(orderID, global.getOrderRef(), txnID, channel, vCode);
        thread.delegate = this;
    }

    @Override
    public void onProcessFinish(UpdateOrderStatusEntity updateOrderStatusEntity) {
        pd.dismiss();
        // The message depends only on paid. The server's reply, even a null one, is not read.
        String message = paid
                ? "Payment received. Your order " + global.getOrderRef() + " is confirmed."
                : "Payment not completed. Your order " + global.getOrderRef() + " is unpaid.";
        GeneralHelper.showMessageOKCancel(this, "Roader Kitchen", message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(KitchenTermsAndConditionActivity.this, MainActivity.class);
                // Clearing the task drops checkout from the back stack, so Back cannot return to
                // it after the order.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }, "OK", null, "", false);
    }
}
