/*
 * Shows the kitchen order whose reference is held in MyGlobal: its meal lines in a vertical
 * RecyclerView, plus service charge, delivery fee, total, grand total, delivery address and rider
 * note. onCreate sets up the views and starts an asynchronous web-service request keyed by the
 * customer email from shared preferences and the order ref. A progress dialog stays up until
 * onProcessFinish receives the result. A "success" status fills the screen, any other status shows
 * the server's reason, and a null result asks the user to try again.
 */
package com.welberio.roader.kitchenService;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.welberio.roader.R;
import com.welberio.roader.adapters.KitchenOrderDetailsAdapter;
import com.welberio.roader.entities.OrderKitchenDetailsEntity;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.helpers.MyGlobal;

public class KitchenOrderDetailsActivity extends Activity implements AsyncGetKitchenOrderDetailsWebService {

    TextView
            total_tv, serviceCharge_tv, deliveryCharge_tv, grandTotal_tv, deliveryAddress_tv, note2Rider_tv;
    RecyclerView rv;
    KitchenOrderDetailsAdapter kitchenOrderDetailsAdapter;

    ProgressDialog pd;
    SharedPreferences sPref;
    MyGlobal global;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature has to come before setContentView, because Android throws once content
        // has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_kitchen_order_details);

        // initViews assigns rv, pd, sPref, global and mTracker, which setRecycleView, the request
        // and the analytics call below all need, so it must run first.
        initViews();
        setRecycleView();
        getKitchenOrderDetails();

        GeneralHelper.sendScreenNameToAnalytics(mTracker, "KitchenOrderDetailsActivity");
    }

    public void initViews() {
        sPref = getSharedPreferences("My_Prefs", Context.MODE_PRIVATE);
        global = (MyGlobal) getApplicationContext();

        total_tv = (TextView) findViewById(R.id.total_tv);
        serviceCharge_tv = (TextView) findViewById(R.id.service_charge_tv);
        deliveryCharge_tv = (TextView) findViewById(R.id.delivery_charge_tv);
        grandTotal_tv = (TextView) findViewById(R.id.grand_total_tv);
        deliveryAddress_tv = (TextView) findViewById(R.id.delivery_address_tv);
        note2Rider_tv = (TextView) findViewById(R.id.note2Rider_tv);

        rv = (RecyclerView) findViewById(R.id.recyclerview);

        pd = new ProgressDialog(this);

        mTracker = global.getDefaultTracker();
    }

    public void setRecycleView() {
        // Tells RecyclerView that content changes do not alter its own size, which lets it skip
        // re-measuring itself when the adapter is set.
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);
    }

    private void getKitchenOrderDetails() {
        pd.setMessage(getString(R.string.your_msg_has_been_sent));
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCancelable(true);
        pd.show();

        // vCode is GeneralHelper.md5 of the email directly followed by the order ref, with no
        // separator. If the email preference is missing it falls back to "", so only the order ref
        // is hashed. The hash is sent as the third argument, after the same email and ref.
        String vCode = GeneralHelper.md5(sPref.getString(getString(R.string.customer_email), "") + global.getOrderRef());

        GetKitchenOrderDetailsWebService thread = new GetKitchenOrderDetailsWebService();
        thread.execute(sPref.getString(getString(R.string.customer_email), ""), global.getOrderRef(), vCode);
        thread.delegate = this;
    }

    @Override
    public void onProcessFinish(OrderKitchenDetailsEntity orderKitchenDetailsEntity) {
        // The progress dialog is dismissed first, whatever the outcome.
        pd.dismiss();

        if (orderKitchenDetailsEntity != null) {
            // The check is case-sensitive, so only the exact string "success" fills the screen.
            if (orderKitchenDetailsEntity.status.equals("success")) {
                kitchenOrderDetailsAdapter = new KitchenOrderDetailsAdapter(orderKitchenDetailsEntity.mealEntityList, this);
                rv.setAdapter(kitchenOrderDetailsAdapter);

                // Amounts are shown as the entity's values with "RM" in front and no formatting: a
                // serviceCharge of 12.50 displays as RM12.50.
                serviceCharge_tv.setText("RM" + orderKitchenDetailsEntity.serviceCharge);
                deliveryCharge_tv.setText("RM" + orderKitchenDetailsEntity.deliveryFee);
                total_tv.setText("RM" + orderKitchenDetailsEntity.totalPrice);
                grandTotal_tv.setText("RM" + orderKitchenDetailsEntity.grandTotal);

                deliveryAddress_tv.setText(orderKitchenDetailsEntity.deliveryAddress);
                note2Rider_tv.setText(orderKitchenDetailsEntity.note2Rider);
            } else {
                // The server's reason is both logged under the OrderKitchenDetails tag and shown
                // to the user.
                Log.d("OrderKitchenDetails", orderKitchenDetailsEntity.reason);

                //-------- Show why
                Toast.makeText(this, orderKitchenDetailsEntity.reason, Toast.LENGTH_LONG).show();
            }
        } else {
            //------- Ask to try again
            Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
        }
    }
}
