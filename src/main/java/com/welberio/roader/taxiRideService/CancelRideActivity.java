/*
 * Lets the customer pick a reason for cancelling the current booking. On creation it requests the
 * reason list using the stored customer email and the md5 helper's hash of it. The
 * CancelListEntity overload fills the list and wires up item taps. A tap sends the booking
 * reference, the trimmed reason and a hash of the two joined together. The NormalResponseEntity
 * overload then reports the outcome in a toast, opens MainActivity and closes this screen.
 */
package com.welberio.roader.taxiRideService;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.welberio.roader.MainActivity;
import com.welberio.roader.R;
import com.welberio.roader.entities.CancelEntity;
import com.welberio.roader.entities.CancelListEntity;
import com.welberio.roader.entities.NormalResponseEntity;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.helpers.MyGlobal;

import java.util.ArrayList;

public class CancelRideActivity extends AppCompatActivity implements AsyncGetCancelListWebService, AsyncCancelBookingWebService {

    ListView cancel_lv;
    ArrayAdapter adapter;
    MyGlobal global;
    SharedPreferences sPre;
    /**
     * Analytics tracker taken from the application object, used to report this screen's name in
     * each onCreate.
     */
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_ride);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // initViews must run first: it sets sPre, which getCancelReasonList reads, and mTracker,
        // which is used just below.
        initViews();
        getCancelReasonList();
        GeneralHelper.sendScreenNameToAnalytics(mTracker, "CancelRideActivity");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            // The Up arrow closes this screen; the superclass handler still runs afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void initViews() {
        sPre = getSharedPreferences("My_Prefs", MODE_PRIVATE);
        cancel_lv = (ListView) findViewById(R.id.cancel_listView);
        global = (MyGlobal) getApplicationContext();
        mTracker = global.getDefaultTracker();
    }

    public void getCancelReasonList() {
        // An empty string is used when no email is saved, and the hash is taken of that same
        // value.
        String customerEmail = sPre.getString(getString(R.string.customer_email), "");
        GetCancelListWebService thread = new GetCancelListWebService();
        thread.delegate = this;
        thread.execute(new String[]{customerEmail, GeneralHelper.md5(customerEmail)});
    }


    @Override
    public void onProcessFinish(CancelListEntity cancelListEntity) {
        if (null != cancelListEntity) {
            if (cancelListEntity.status.equalsIgnoreCase("success")) {
                ArrayList<String> cancelArrayList = new ArrayList<>();
                // Only each entry's reason text is kept, in the entity's order.
                for (CancelEntity cancelEntity : cancelListEntity.cancelEntities) {
                    cancelArrayList.add(cancelEntity.cancelReason);
                }
                adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                        cancelArrayList);
                cancel_lv.setAdapter(adapter);
                cancel_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                        // The trimmed text is used both in the hash and as the reason sent, so the
                        // two always match.
                        String selectedItem = cancel_lv.getItemAtPosition(position).toString().trim();
                        String bookingRef = global.getBookingRef();
                        String vCode = GeneralHelper.md5(bookingRef + selectedItem);
                        //call cancel service
                        CancelBookingWebService thread = new CancelBookingWebService();
                        thread.execute(new String[]{bookingRef, selectedItem, vCode});
                        thread.delegate = CancelRideActivity.this;

                    }
                });
            } else {
                Log.d("Failed Registration", cancelListEntity.reason);
                Toast.makeText(this, cancelListEntity.reason, Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(this, R.string.try_again, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onProcessFinish(NormalResponseEntity normalResponseEntity) {

        if (null != normalResponseEntity) {
            if (normalResponseEntity.status.equalsIgnoreCase("success")) {

                Toast.makeText(this, "Your cancel reason sent successfully...", Toast.LENGTH_LONG).show();


            } else {

                Log.d("Failed send new booking", normalResponseEntity.reason);
                Toast.makeText(this, normalResponseEntity.reason, Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(this, R.string.try_again, Toast.LENGTH_LONG).show();
        }
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }


}
