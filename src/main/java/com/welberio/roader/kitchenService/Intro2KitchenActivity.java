/*
 * Runs the start of a kitchen order. The user either orders now or picks a later day, and the
 * choice is saved as a pickup date-time string and a booking tag in the shared MyGlobal object
 * before TakeYourPickActivity opens. onCreate sets up views and listeners, clears the per-order
 * fields in MyGlobal, asks a web service for a popup message and opens the tutorial screen unless
 * a preference hides it. Ordering now stamps the current time. Ordering later opens a date picker
 * limited to one to eight days ahead; onDateSet then either accepts the date with the current time
 * of day or falls back to the order-now values.
 */
package com.welberio.roader.kitchenService;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.welberio.roader.MainActivity;
import com.welberio.roader.R;
import com.welberio.roader.entities.PopupEntity;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.helpers.MyGlobal;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class Intro2KitchenActivity extends AppCompatActivity implements
        View.OnClickListener,
        DatePickerDialog.OnDateSetListener, AsyncGetPopupDetailsWebService {

    Button orderNow_btn, orderLater_btn;

    /**
     * Application object, cast from getApplicationContext in initViews; it holds the order state
     * (pickup time, booking tag, order ref, cart count) that other activities such as
     * KitchenOrderDetailsActivity also read.
     */
    MyGlobal global;
    SharedPreferences sPref;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro2_kitchen);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initViews must run first because it assigns global, sPref and mTracker, which
        // setDefaultValuesForGlobal, callTutorialPage and the analytics call use; running them
        // earlier would throw a NullPointerException.
        initViews();
        setListeners();
        setDefaultValuesForGlobal();
        callPopupApi();

        callTutorialPage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_intro2kitchen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case R.id.refer:
                Intent i = new Intent(this, Refer2CookPartnerActivity.class);
                startActivity(i);
                break;
            // The Up button goes through onBackPressed, so it also starts MainActivity and
            // finishes this screen rather than only popping the back stack.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        // Every item, handled or not, still reaches super, and super's return value is what the
        // framework receives.
        return super.onOptionsItemSelected(item);
    }

    public void initViews() {

        orderNow_btn = (Button) findViewById(R.id.buttonOrderNow);
        orderLater_btn = (Button) findViewById(R.id.buttonOrderLater);

        global = (MyGlobal) getApplicationContext();
        sPref = getSharedPreferences("My_Prefs", Context.MODE_PRIVATE);

        mTracker = global.getDefaultTracker();
        GeneralHelper.sendScreenNameToAnalytics(mTracker, "Intro2KitchenActivity");
    }

    public void setListeners() {
        orderNow_btn.setOnClickListener(this);
        orderLater_btn.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After the default back handling, MainActivity is started explicitly and this activity
        // finished, so back lands on the main screen whatever launched this one.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);

        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonOrderNow:
                onOrderNowButtonClicked();
                break;
            case R.id.buttonOrderLater:
                onOrderLaterButtonClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Records the current time with booking tag 1 before leaving; finish removes this screen from
     * the back stack.
     */
    public void onOrderNowButtonClicked() {
        //---------------- Order Now ---------------------------
        onPickupNowClicked();

        Intent i = new Intent(this, TakeYourPickActivity.class);
        startActivity(i);

        finish();
    }

    public void onOrderLaterButtonClicked() {
        onOrderLaterClicked();
    }

    /**
     * Builds a pickup string such as year-03-05 09:07:00 from the current clock, padding each
     * field to two digits; seconds are always 00.
     */
    public void onPickupNowClicked() {
        // Process to get Current Time
        final Calendar c = Calendar.getInstance();
        int pHour = c.get(Calendar.HOUR_OF_DAY);
        int pMin = c.get(Calendar.MINUTE);

        // Process to get Current Date
        int pYear = c.get(Calendar.YEAR);
        int pMonth = c.get(Calendar.MONTH);
        int pDay = c.get(Calendar.DAY_OF_MONTH);

        String month;
        // Calendar.MONTH is zero-based, so an index below 9 becomes a one-digit month after adding
        // 1: index 2 gives "03", while index 9 gives "10" with no padding.
        if (pMonth < 9) {
            month = "0" + (pMonth + 1);
        } else {
            month = "" + (pMonth + 1);
        }
        String day;
        if (pDay < 10) {
            day = "0" + (pDay);
        } else {
            day = "" + (pDay);
        }

        String hour;
        if (pHour < 10) {
            hour = "0" + (pHour);
        } else {
            hour = "" + (pHour);
        }
        String min;
        if (pMin < 10) {
            min = "0" + (pMin);
        } else {
            min = "" + (pMin);
        }
        String pickupTime = pYear + "-" + month + "-" + day + " " + hour + ":" + min + ":00";

        global.setPickupDateTime(pickupTime);
        global.setBookingTag(1);    //0: order later. 1: order now
    }

    /**
     * Results come back through onDateSet because this activity is passed as the picker's
     * listener.
     */
    public void onOrderLaterClicked() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                Intro2KitchenActivity.this,
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)
        );

        //----- Limit date range is from 24hours to 8 days
        Calendar cMin = Calendar.getInstance();
        Calendar cMax = Calendar.getInstance();
        cMin.add(Calendar.HOUR, 24);
        cMax.add(Calendar.HOUR, 192);

        dpd.setMinDate(cMin);
        dpd.setMaxDate(cMax);

        // Collects one new Calendar for each 24-hour step from the current moment while the step
        // is not later than cMax, then copies the list into the array that setSelectableDays
        // takes. Each entry is a separate Calendar, so moving cAux does not change the entries
        // already added.
        List<Calendar> daysList = new LinkedList<Calendar>();
        Calendar cAux = Calendar.getInstance();
        while (cAux.getTimeInMillis() <= cMax.getTimeInMillis()) {
            if (cAux.get(Calendar.HOUR) < 193) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(cAux.getTimeInMillis());
                daysList.add(c);
            }

            // Steps by a fixed 86,400,000 ms rather than by calendar day, so every entry keeps the
            // time of day at which cAux was created.
            cAux.setTimeInMillis(cAux.getTimeInMillis() + 24L * 60L * 60L * 1000L);
        }
        Calendar[] daysArray = new Calendar[daysList.size()];
        for (int i = 0; i < daysArray.length; i++) {
            daysArray[i] = daysList.get(i);
        }
        dpd.setSelectableDays(daysArray);

        // Cancelling the picker falls back to the order-now values (current time, tag 1), but the
        // user stays on this screen.
        dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                onPickupNowClicked();
            }
        });

        dpd.setAccentColor(Color.parseColor("#cc0000"));
        dpd.show(getFragmentManager(), "DatePickerDialog");
    }

    @Override
    public void onDateSet(DatePickerDialog view,
                          int year, int monthOfYear, int dayOfMonth) {

        String month;
        // Same zero-based month conversion as in onPickupNowClicked: monthOfYear 11 becomes "12".
        if (monthOfYear < 9) {
            month = "0" + (monthOfYear + 1);
        } else {
            month = "" + (monthOfYear + 1);
        }
        String day;
        if (dayOfMonth < 10) {
            day = "0" + (dayOfMonth);
        } else {
            day = "" + (dayOfMonth);
        }
        String pickupDate = year + "-" + month + "-" + day;

        // Only the date is stored here; the accepted branch below appends a time, and the rejected
        // branch overwrites the whole value.
        global.setPickupDateTime(pickupDate);

        // The helper receives the picker's zero-based monthOfYear unchanged.
        if (GeneralHelper.isTimeAcceptedForAdvanceOrder(year, monthOfYear, dayOfMonth)) {
            Calendar now = Calendar.getInstance();
            String hour;
            if (now.get(Calendar.HOUR_OF_DAY) < 10) {
                hour = "0" + now.get(Calendar.HOUR_OF_DAY);
            } else {
                hour = "" + now.get(Calendar.HOUR_OF_DAY);
            }
            String min;
            if (now.get(Calendar.MINUTE) < 10) {
                min = "0" + now.get(Calendar.MINUTE);
            } else {
                min = "" + now.get(Calendar.MINUTE);
            }
            // The time of day is taken from now, so picking a day at 14:05 stores that date
            // followed by 14:05:00.
            String pickupTime = hour + ":" + min + ":00";

            global.setPickupDateTime(global.getPickupDateTime() + " " + pickupTime);
            global.setBookingTag(0);    //0: order later. 1: order now

            Intent i = new Intent(this, TakeYourPickActivity.class);
            startActivity(i);

            finish();
        } else {
            Toast.makeText(this, "Please pick a time in the future...", Toast.LENGTH_SHORT).show();

            // After the toast, the date-only string is replaced with the current date-time and tag
            // 1, and the user stays here to choose again.
            onPickupNowClicked();
        }
    }

    /**
     * Clears the per-order fields each time this screen is created, so a new order starts with an
     * empty ref, an empty promo code and zero items in the cart.
     */
    public void setDefaultValuesForGlobal() {
        global.setOrderRef("");
        global.setNumOfOrderInCart(0);
        global.setKitchenOrderType(0);
        global.setNoteToDrive("");
        global.setPromoCode("");

        //------ Open the date picker right away when started with the EAT_LATER extra
        try {
            // getStringExtra returns null when the extra is absent, so a normal launch without it
            // throws here and is caught below. Only a value equal to "EAT_LATER", ignoring case,
            // opens the picker.
            if (getIntent().getStringExtra("EAT_LATER").equalsIgnoreCase("EAT_LATER")) {
                onOrderLaterClicked();
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
    }

    //-------- Purpose: To get Popup data from webservice
    public void callPopupApi() {
        // Requests the popup with the argument "303"; the result comes back to onProcessFinish
        // through the delegate field.
        GetPopupDetailsWebService thread = new GetPopupDetailsWebService();
        thread.execute("303");
        thread.delegate = this;
    }

    @Override
    public void onProcessFinish(PopupEntity popupEntity) {
        // A null result, or any status other than "1", shows nothing.
        if (popupEntity != null) {
            if (popupEntity.status.equalsIgnoreCase("1")) {        // Popup is available
                // Any exception while showing the dialog is swallowed, so a failure just skips the
                // popup.
                try {
                    GeneralHelper.showMessageOKCancel(this, popupEntity.popupTitle, popupEntity.popupMsg,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, "OK", null, "", false);
                } catch (Exception e) {
                }
            }
        }
    }

    private void callTutorialPage(){
        // A stored value of 1 hides the tutorial. A missing key defaults to 0, so the tutorial
        // opens on a first run; this activity is not finished, so the user comes back here
        // afterwards.
        int hideTutorialStatus = sPref.getInt(getString(R.string.hide_tutorial_status), 0);

        if(hideTutorialStatus == 1){
            return;
        } else {
            Intent i = new Intent(this, Tutorial2RoaderKitchenActivity.class);
            startActivity(i);
        }
    }
}
