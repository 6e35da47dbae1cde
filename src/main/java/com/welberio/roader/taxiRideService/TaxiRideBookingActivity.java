/*
 * Runs the taxi booking screen: the rider sets a pickup point on a map, picks a destination
 * through a search screen, chooses pickup now or a later date and time, and picks a taxi type to
 * get a fare estimate before sending the booking. All booking state lives in the shared MyGlobal
 * application object, including coordinates, addresses, pickup date-time, booking and time tags,
 * taxi type, fares and promo code. Every step reads from and writes to that object, and the final
 * request is built from it. The map arrives asynchronously, so map work starts only in onMapReady.
 * A booking can only be sent after a successful fare reply, because only that reply reveals the
 * Book Now button.
 */
package com.welberio.roader.taxiRideService;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welberio.roader.MainActivity;
import com.welberio.roader.R;
import com.welberio.roader.dialogs.TaxiTypeDetails;
import com.welberio.roader.entities.NewBookingEntity;
import com.welberio.roader.entities.PopupEntity;
import com.welberio.roader.entities.TaxiFareEntity;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.helpers.MyGlobal;
import com.welberio.roader.kitchenService.AsyncGetPopupDetailsWebService;
import com.welberio.roader.kitchenService.GetPopupDetailsWebService;
import com.welberio.roader.searchModule.SearchActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * One instance serves as the map callback, the click listener for every control, the date and time
 * picker listener, and the delegate for three web services. The three onProcessFinish overloads
 * are told apart only by the type of their result entity.
 */
public class TaxiRideBookingActivity extends AppCompatActivity implements
        OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnCameraChangeListener,
        View.OnClickListener,DatePickerDialog.OnDateSetListener,
        com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener,
        AsyncTaxiFareWebService,AsyncSendNewBookingRequestWebService,GoogleMap.OnMapLoadedCallback,AsyncGetPopupDetailsWebService{

    TextView from_tv, to_tv, distance_tv, estimated_fare_tv, promo_code_tv, note_to_driver_tv, pickup_later_tv;
    LinearLayout pickup_now_ll, pickup_later_ll, car_types_ll, car_details_ll, booking_details_ll, button_ll;
    EditText input;
    MyGlobal global;
    /**
     * Starts true and is set false by the first camera change the map reports. From then on the
     * my-location button no longer resets the pickup itself.
     */
    boolean cameraFlag = true;
    ImageButton budget_ib, teks1m_ib;
    ImageView pickup_now_header_iv, pickup_later_header_iv;
    Button cancel_btn, book_now_btn;
    /**
     * Both markers are recreated after every mMap.clear(), so these fields only ever point at the
     * markers currently drawn.
     */
    Marker destination_marker, pickup_marker;
    /**
     * Shown while the booking request runs, and dismissed in the booking result callback whatever
     * the outcome.
     */
    ProgressDialog pd;
    SharedPreferences sPref;
    private Tracker mTracker;

    /**
     * Request codes sent to SearchActivity and result codes expected back. A result with any other
     * code leaves the address text unchanged, but the map is still redrawn.
     */
    private static final int REQUEST_CODE_FOR_DESTINATION = 14;
    private static final int REQUEST_CODE_FOR_PICKUP = 15;
    private static final int RESULT_CODE_FOR_DESTINATION = 24;
    private static final int RESULT_CODE_FOR_PICKUP = 25;

    /**
     * Stored in global through setactivity just before SearchActivity starts, so the search screen
     * can tell which field it is filling.
     */
    private static final int SEARCH_FOR_DEST = 4;
    private static final int SEARCH_FOR_PICKUP = 5;

    /**
     * Stays null until onMapReady runs. reLocateMarkerAndSetEstimatedFare catches the
     * NullPointerException if it is called before then.
     */
    private GoogleMap mMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must come first because setListeners, setPickUpLocationAddress and
        // onPickupNowClicked all use the fields and the global object it sets. onPickupNowClicked
        // also sets a default pickup time and the default tags, so a booking has values even if
        // the rider never touches the pickup options.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_ride_booking);

        // SETTING THE ACTIONBAR
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("TAXI BOOKING SERVICE");
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        initViews();
        setListeners();
        setPickUpLocationAddress();
        onPickupNowClicked();


        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is delivered later, so nothing in onCreate may touch mMap.
        mapFragment.getMapAsync(this);

        // GOOGLE ANALYTICS
        GeneralHelper.sendScreenNameToAnalytics(mTracker, "TaxiRideBookingActivity");

        // TO CALL POPUP API
        callPopupApi();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Both location permissions are required. Without them no map listeners are registered, so
        // dragging the map never moves the pickup.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            // Centres on the pickup coordinates already held in global, then animates to zoom
            // level 15 around that centre.
            LatLng latLng = new LatLng(global.getPickUpLatitude(), global.getPickUpLongitude());
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
            pickup_marker = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(global.getPickUpLatitude(), global.getPickUpLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.pick_up_location_icon)));
            // These listeners are registered only after the first marker is placed, so camera
            // changes from then on drive the pickup position.
            mMap.setOnMyLocationButtonClickListener(this);
            mMap.setOnCameraChangeListener(this);
            mMap.setOnMapLoadedCallback(this);
        } else {
            Toast.makeText(this, "Permission not granted...", Toast.LENGTH_LONG).show();
        }
    }

    public void initViews() {
        // Requires the application class to be MyGlobal; otherwise this cast throws.
        global = (MyGlobal) getApplicationContext();

        from_tv = (TextView) findViewById(R.id.from_tv);
        to_tv = (TextView) findViewById(R.id.to_tv);
        distance_tv = (TextView) findViewById(R.id.distance_tv);
        estimated_fare_tv = (TextView) findViewById(R.id.estimated_fare_tv);
        promo_code_tv = (TextView) findViewById(R.id.promo_code_tv);
        note_to_driver_tv = (TextView) findViewById(R.id.note_to_driver_tv);
        pickup_later_tv = (TextView) findViewById(R.id.pickup_later_tv);
        pickup_now_ll = (LinearLayout) findViewById(R.id.pickup_now_ll);
        pickup_later_ll = (LinearLayout) findViewById(R.id.pickup_later_ll);
        car_types_ll = (LinearLayout) findViewById(R.id.car_types_ll);
        car_details_ll = (LinearLayout) findViewById(R.id.car_details_ll);
        booking_details_ll = (LinearLayout) findViewById(R.id.booking_details_ll);
        // Hidden until a fare request succeeds. The car type chooser is shown in its place.
        booking_details_ll.setVisibility(View.GONE);
        button_ll = (LinearLayout) findViewById(R.id.button_ll);
        budget_ib = (ImageButton) findViewById(R.id.budget_ib);
        teks1m_ib = (ImageButton) findViewById(R.id.teks1m_ib);
        pickup_now_header_iv = (ImageView) findViewById(R.id.pickup_now_header_iv);
        pickup_later_header_iv = (ImageView) findViewById(R.id.pickup_later_header_iv);
        cancel_btn = (Button) findViewById(R.id.buttonCancel);
        book_now_btn = (Button) findViewById(R.id.buttonBookNow);
        pd = new ProgressDialog(this);
        // The private preference file holds the customer email that is added to the booking
        // request.
        sPref = this.getSharedPreferences("My_Prefs", Context.MODE_PRIVATE);
        // The tracker must be set here because onCreate sends the screen name right after
        // initViews returns.
        mTracker = global.getDefaultTracker();
    }

    public void setListeners() {
        from_tv.setOnClickListener(this);
        to_tv.setOnClickListener(this);
        promo_code_tv.setOnClickListener(this);
        note_to_driver_tv.setOnClickListener(this);
        pickup_now_ll.setOnClickListener(this);
        pickup_later_ll.setOnClickListener(this);
        car_details_ll.setOnClickListener(this);
        budget_ib.setOnClickListener(this);
        teks1m_ib.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        book_now_btn.setOnClickListener(this);
    }

    public void setPickUpLocationAddress(){
        // Reverse-geocodes the stored pickup coordinates through GeneralHelper.getAddress and
        // shows the result in the From field.
        global.setPickUpAddress(GeneralHelper.getAddress(global.getPickUpLatitude(),global.getPickUpLongitude(),this));
        from_tv.setText(global.getPickUpAddress());
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity explicitly and finishes this screen, so Back always lands on the
        // main screen.
        super.onBackPressed();
        Intent intent = new Intent(TaxiRideBookingActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onMyLocationButtonClick() {
        try {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                // A destination of 0,0 counts as "not chosen". The pickup resets only while no
                // destination is set and the camera has not yet reported a change.
                if (global.getDestinationLatitude() == 0 && global.getDestinationLongitude() == 0 && cameraFlag) {
                    mMap.clear();
                    LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
                    Criteria criteria = new Criteria();
                    // Passing false to getBestProvider lets it pick a provider even if that
                    // provider is disabled. If no last location exists, the NullPointerException
                    // is caught after the map has already been cleared, and the stored pickup
                    // stays as it was.
                    Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
                    global.setPickUpLatitude(location.getLatitude());
                    global.setPickUpLongitude(location.getLongitude());

                    String address = GeneralHelper.getAddress(global.getPickUpLatitude(), global.getPickUpLongitude(), this);
                    global.setPickUpAddress(address);
                    from_tv.setText(address);

                    pickup_marker = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(global.getPickUpLatitude(), global.getPickUpLongitude()))
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.pick_up_location_icon)));
                }
            }
        } catch (NullPointerException e) {

        }

        // Returning false keeps the map's default behaviour of moving the camera to the user's
        // location.
        return false;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // After the listeners are registered, any camera move, whether a drag, an animation or a
        // move to my location, clears the flag.
        cameraFlag = false;

        // While no destination is set, the centre of the camera is the pickup, so dragging the map
        // moves the pickup. Once a destination exists, camera moves such as the bounds animation
        // leave the pickup alone.
        if (global.getDestinationLatitude() == 0 && global.getDestinationLongitude() == 0) {
            mMap.clear();
            LatLng center = cameraPosition.target;
            global.setPickUpLatitude(center.latitude);
            global.setPickUpLongitude(center.longitude);
            pickup_marker = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(global.getPickUpLatitude(), global.getPickUpLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.pick_up_location_icon)));

            // Reverse-geocodes on every reported camera change, then writes the address to global
            // and to the From field.
            String address = GeneralHelper.getAddress(global.getPickUpLatitude(), global.getPickUpLongitude(), this);
            global.setPickUpAddress(address);
            from_tv.setText(address);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id. An id not listed here is ignored.
        switch (v.getId()) {
            case R.id.pickup_now_ll:
                onPickupNowClicked();
                break;
            case R.id.pickup_later_ll:
                onPickupLaterClicked();
                break;
            case R.id.from_tv:
                onPickupFromClicked();
                break;
            case R.id.to_tv:
                onDestinationClicked();
                break;
            case R.id.car_details_ll:
                onCarDetailsClicked();
                break;
            case R.id.promo_code_tv:
                onPromoCodeClicked();
                break;
            case R.id.note_to_driver_tv:
                onNoteToDriverClicked();
                break;
            case R.id.budget_ib:
                onBudgetTaxiClicked();
                break;
            case R.id.teks1m_ib:
                onTeks1mTaxiClicked();
                break;
            case R.id.buttonCancel:
                onCancelButtonClicked();
                break;
            case R.id.buttonBookNow:
                onBookNowButtonClicked();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here; Home/Up goes back.
        int id = item.getItemId();

        // Home runs onBackPressed, which starts MainActivity and finishes this screen. super is
        // still called afterwards.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets the booking to an immediate pickup at the current clock time, and restores both
     * header styles and the Pickup Later label.
     */
    public void onPickupNowClicked() {

        // CHANGE UI
        pickup_now_header_iv.setImageResource(R.drawable.long_line_red);
        pickup_now_ll.setBackgroundColor(Color.parseColor("#aaaaaa"));
        pickup_later_header_iv.setImageResource(R.drawable.long_line_black);
        pickup_later_ll.setBackgroundColor(Color.parseColor("#d2d2d2"));
        pickup_later_tv.setText("Pickup Later");

        // GET THE DATE AND TIME
        Calendar c = Calendar.getInstance();
        int pHour = c.get(Calendar.HOUR_OF_DAY);
        int pMin = c.get(Calendar.MINUTE);
        int pYear = c.get(Calendar.YEAR);
        int pMonth = c.get(Calendar.MONTH);
        int pDay = c.get(Calendar.DAY_OF_MONTH);
        String month, day;
        // Calendar.MONTH counts from 0, so month indexes below 9 (months 1 to 9) get a leading
        // zero. For example, index 2 becomes "03" and day 5 becomes "05".
        if (pMonth < 9) {
            month = "0" + (pMonth + 1);
        } else {
            month = "" + (pMonth + 1);
        }
        if (pDay < 10) {
            day = "0" + pDay;
        } else {
            day = "" + pDay;
        }


        // CONVERT TO STRING INTO PROPER FORMAT & STORE IN GLOBAL
        String pickupTime = pYear + "-" + month + "-" + day + " " + pHour + ":" + pMin + ":00";
        global.setPickupDateTime(pickupTime);
        // Booking tag 1 marks an immediate pickup. onTimeSet sets 0 for an advance booking.
        global.setBookingTag(1);

        // CHECKING IF THE PICKUP TIME IS ACCEPTED FOR DAY FARE
        if (GeneralHelper.isTimeAcceptedForDayFare(pHour, pMin)) {
            global.setTimeTag(1); // DAY-TIME FARE
        } else {
            global.setTimeTag(0); // NIGHT-TIME FARE
        }
    }

    /**
     * Starts a chain: the date picker leads to onDateSet, which opens the time picker, which leads
     * to onTimeSet. Cancelling either dialog reverts to pickup now.
     */
    public void onPickupLaterClicked() {

        // CHANGE UI
        pickup_now_header_iv.setImageResource(R.drawable.long_line_black);
        pickup_now_ll.setBackgroundColor(Color.parseColor("#d2d2d2"));
        pickup_later_header_iv.setImageResource(R.drawable.long_line_red);
        pickup_later_ll.setBackgroundColor(Color.parseColor("#aaaaaa"));

        // GET THE CURRENT DATE
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );

        // BLOCKING PREVIOUS DATE
        Calendar cMin = Calendar.getInstance();
        Calendar cMax = Calendar.getInstance();

        // BLOCKING DATES AFTER 192 HOURS FROM NOW
        cMax.add(Calendar.HOUR, 192);

        dpd.setMinDate(cMin);       // block dates less then now
        dpd.setMaxDate(cMax);       // block dates more then 8 days from now

        // COLLECTING THE SELECTABLE DATES UP TO cMax
        List<Calendar> daysList = new LinkedList<>();
        Calendar cAux = Calendar.getInstance();
        // Steps one day at a time from the current moment, so every entry keeps today's time of
        // day. At 15:20 the eighth step lands after the 00:00 limit (setMaxDate trims cMax), which leaves 8 selectable
        // days starting with today.
        while (cAux.getTimeInMillis() <= cMax.getTimeInMillis()) {
            if (cAux.get(Calendar.HOUR) < 193) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(cAux.getTimeInMillis());
                daysList.add(c);
            }
            // Moves forward exactly 24 hours in milliseconds; 86,400,000 fits in an int, so this
            // does not overflow.
            cAux.setTimeInMillis(cAux.getTimeInMillis() + (86400 * 1000));
        }

        // setSelectableDays takes an array, so the list is copied into one in the same order.
        Calendar[] daysArray = new Calendar[daysList.size()];
        for (int i = 0; i < daysArray.length; i++) {
            daysArray[i] = daysList.get(i);
        }
        dpd.setSelectableDays(daysArray); // only these dates are selectable

        // Dismissing the date picker without choosing resets to pickup now, so the screen never
        // keeps a half-chosen later time.
        dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                onPickupNowClicked();
            }
        });
        dpd.setAccentColor(Color.parseColor("#cc0000"));

        // SHOW DATE-PICKER
        dpd.show(getFragmentManager(), "DatePickerDialog");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // CONVERT TO STRING INTO PROPER FORMAT
        String month, day;
        // monthOfYear counts from 0, so March arrives as 2 and is stored as "03".
        if (monthOfYear < 9) {
            month = "0" + (monthOfYear + 1);
        } else {
            month = "" + (monthOfYear + 1);
        }
        if (dayOfMonth < 10) {
            day = "0" + (dayOfMonth);
        } else {
            day = "" + (dayOfMonth);
        }
        String pickupTime = year + "-" + month + "-" + day;

        // STORE STRING IN GLOBAL
        global.setPickupDateTime(pickupTime);

        Calendar now = Calendar.getInstance();
        // The picker opens at the current hour and minute, and the true argument selects the
        // 24-hour mode.
        com.wdullaer.materialdatetimepicker.time.TimePickerDialog tpd = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(
                this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                true
        );
        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                onPickupNowClicked();
            }
        });
        tpd.setAccentColor(Color.parseColor("#cc0000"));

        // SHOW TIME-PICKER
        tpd.show(getFragmentManager(), "TimePickerDialog");
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {


        // ADDING TIME TO STRING & CHECKING IF THE TIME IS ACCEPTED FOR ADVANCE BOOKING
        int selectedYear = Integer.valueOf(global.getPickupDateTime().split("-")[0]);
        int selectedMonth = Integer.valueOf(global.getPickupDateTime().split("-")[1]);
        int selectedDay = Integer.valueOf(global.getPickupDateTime().split("-")[2].substring(0, 2));


        // If GeneralHelper rejects the chosen date and time, the rider sees a toast and the
        // booking falls back to pickup now.
        if (GeneralHelper.isTimeAcceptedForAdvanceBooking(selectedYear, selectedMonth, selectedDay, hourOfDay, minute)) {
            String hour, min;
            if (hourOfDay < 10) {
                hour = "0" + hourOfDay;
            } else {
                hour = "" + hourOfDay;
            }
            if (minute < 10) {
                min = "0" + minute;
            } else {
                min = "" + minute;
            }

            // Zero-pads both parts, so 9:05 becomes "09:05:00" and the stored value becomes
            // "-03-05 09:05:00".
            String pickupTime = hour + ":" + min + ":00";
            global.setPickupDateTime(global.getPickupDateTime() + " " + pickupTime);
            // Tag 0 marks an advance booking. onPickupNowClicked restores 1.
            global.setBookingTag(0);

            // Shows the full chosen date and time in place of the "Pickup Later" label.
            pickup_later_tv.setText(global.getPickupDateTime());

            // CHECKING IF THE PICKUP TIME IS ACCEPTED FOR DAY FARE
            if (GeneralHelper.isTimeAcceptedForDayFare(hourOfDay, minute)) {
                global.setTimeTag(1); // DAY-TIME FARE
            } else {
                global.setTimeTag(0); // NIGHT-TIME FARE
            }
        } else {
            Toast.makeText(this, "Please pick a time in the future...", Toast.LENGTH_SHORT).show();
            onPickupNowClicked();
        }
    }

    /**
     * Builds a new EditText on every open and keeps it in the input field, so the OK listener
     * reads this dialog's text. An empty or blank entry keeps the previous promo code.
     */
    public void onPromoCodeClicked() {
        //setup edittext
        input = new EditText(this);
        input.setBackgroundColor(Color.TRANSPARENT);
        input.setGravity(Gravity.CENTER);
        input.setTextColor(Color.WHITE);

        // The positive button is labelled "OK" and the negative one "CANCEL". Both toggle the soft
        // keyboard, as the caller does once more after the dialog is shown.
        GeneralHelper.showEditTextDialogOkCancel(this, "PROMO CODE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = input.getText().toString().trim();
                if (value.length() > 0) {
                    promo_code_tv.setText(value);
                    global.setPromoCode(value);
                }

                //============== HIDE KEYBOARD ============
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                //=========================================
            }
        }, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //============== HIDE KEYBOARD ============
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                //=========================================
            }
        }, "CANCEL", false, input);


        //============== HIDE KEYBOARD ============
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        //=========================================
    }

    public void onNoteToDriverClicked() {
        //setup edittext
        input = new EditText(this);
        input.setBackgroundColor(Color.TRANSPARENT);
        input.setGravity(Gravity.CENTER);
        input.setTextColor(Color.WHITE);
        // Unlike the promo code, the note dialog opens with the saved note already filled in.
        input.setText(global.getNoteToDrive());

        GeneralHelper.showEditTextDialogOkCancel(this, "NOTE TO DRIVER", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = input.getText().toString().trim();
                // A blank entry leaves both the saved note and the label unchanged, so pressing OK
                // on an empty field does not clear the note.
                if (value.length() > 0) {
                    note_to_driver_tv.setText(value);
                    global.setNoteToDrive(value);
                }

                //============== HIDE KEYBOARD ============
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                //=========================================
            }
        }, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //============== HIDE KEYBOARD ============
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                //=========================================
            }
        }, "CANCEL", false, input);


        //============== HIDE KEYBOARD ============
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        //=========================================
    }

    public void onCarDetailsClicked() {
        String taxiType;

        // Taxi type 1 opens the "budget" details, and any other value opens the "teks1m" details.
        if (global.getTaxiType() == 1) {
            taxiType = "budget";
        } else {
            taxiType = "teks1m";
        }
        FragmentManager fm = getSupportFragmentManager();
        TaxiTypeDetails alertDialog = TaxiTypeDetails.newInstance(taxiType);
        alertDialog.show(fm, "carType");
    }

    /**
     * Records taxi type 1 before the destination check, so the type stays changed even if no fare
     * request is made.
     */
    public void onBudgetTaxiClicked() {

        // SETTING TAXI-TYPE IN GLOBAL
        global.setTaxiType(1);

        // A fare is only requested once a destination address exists. Otherwise the rider is asked
        // to fill it in first.
        if (!global.getDestinationAddress().equalsIgnoreCase("")) {
            callGetFareApi();

        } else {
            Toast.makeText(this, "Please fill up destination first...", Toast.LENGTH_SHORT).show();
        }
    }

    public void onTeks1mTaxiClicked() {

        //SETTING TAXI-TYPE IN GLOBAL
        global.setTaxiType(0);
        if (!global.getDestinationAddress().equalsIgnoreCase("")) {
            callGetFareApi();

        } else {
            Toast.makeText(this, "Please fill up destination first...", Toast.LENGTH_SHORT).show();
        }
    }

    public void callGetFareApi() {
        // The check code is the MD5 of the same six values, in the same order and with no
        // separators, as the first six parameters sent. Destination longitude comes before
        // latitude in both places.
        String vCode = GeneralHelper.md5(""
                + global.getTaxiType()
                + global.getTimeTag()
                + global.getPickUpLatitude()
                + global.getPickUpLongitude()
                + global.getDestinationLongitude()
                + global.getDestinationLatitude()
        );
        TaxiFareWebService thread = new TaxiFareWebService();
        // The delegate is set before execute, so the result reaches
        // onProcessFinish(TaxiFareEntity).
        thread.delegate = this;
        thread.execute(String.valueOf(global.getTaxiType()),
                String.valueOf(global.getTimeTag()),
                String.valueOf(global.getPickUpLatitude()),
                String.valueOf(global.getPickUpLongitude()),
                String.valueOf(global.getDestinationLongitude()),
                String.valueOf(global.getDestinationLatitude()),
                vCode
        );
    }

    @Override
    public void onProcessFinish(TaxiFareEntity taxiFareEntity) {
        // A null entity means the request itself failed and only a generic retry toast appears. A
        // non-success status shows the server's reason.
        if (taxiFareEntity != null) {
            if (taxiFareEntity.status.equalsIgnoreCase("success")) {

                // The fares, distance and duration are kept in global because
                // onBookNowButtonClicked sends them with the booking.
                global.setMaxFare(taxiFareEntity.maxFare);
                global.setMinFare(taxiFareEntity.minFare);
                global.setEstimatedDistance(taxiFareEntity.estimatedDistance);
                global.setEstimatedDuration(taxiFareEntity.estimatedTime);

                // With a minimum of 12 and a maximum of 15, the label reads "RM 12 ~ 15".
                estimated_fare_tv.setText("RM " + taxiFareEntity.minFare + " ~ " + taxiFareEntity.maxFare);
                distance_tv.setText(taxiFareEntity.estimatedDistance + " KM");

                // Swaps the car type chooser for the booking details and the Cancel / Book Now
                // buttons. This is the only place those buttons become visible.
                booking_details_ll.setVisibility(View.VISIBLE);
                car_types_ll.setVisibility(View.GONE);
                button_ll.setVisibility(View.VISIBLE);

            } else {
                Log.d("Failed GET Fare", taxiFareEntity.reason);
                Toast.makeText(TaxiRideBookingActivity.this, taxiFareEntity.reason, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.try_again, Toast.LENGTH_LONG).show();
        }
    }

    public void onCancelButtonClicked() {
        // Puts the taxi type back to 1 and shows the chooser again. The fare values stay in global
        // until the next fare reply replaces them.
        global.setTaxiType(1);

        booking_details_ll.setVisibility(View.GONE);
        car_types_ll.setVisibility(View.VISIBLE);
        button_ll.setVisibility(View.GONE);

    }

    public void onBookNowButtonClicked() {
        pd.setMessage(getString(R.string.your_msg_has_been_sent));
        // The dialog cannot be dismissed by the rider. Only the booking callback closes it.
        pd.setCancelable(false);
        pd.show();

        // The check code is the MD5 of the fields concatenated with no separators. The note is
        // read from the on-screen label rather than from global.
        String vcode = GeneralHelper.md5(
                GeneralHelper.getPhoneImei(this)
                        + global.getPickUpAddress()
                        + global.getDestinationAddress()
                        + global.getPickUpLatitude()
                        + global.getPickUpLongitude()
                        + note_to_driver_tv.getText().toString().trim()
                        + global.getBookingTag()
                        + global.getPickupDateTime()
                        + global.getTaxiType()
                        + "1010"
                        + global.getDestinationLatitude()
                        + global.getDestinationLongitude()
                        + global.getTimeTag()
                        + global.getMinFare()
                        + global.getMaxFare()
                        + global.getEstimatedDistance()
                        + global.getEstimatedDuration()
                        + sPref.getString(getString(R.string.customer_email), "")
                        + global.getPromoCode()
        );

        SendNewBookingRequestWebService thread = new SendNewBookingRequestWebService();
        // The delegate is set before execute, so the reply reaches
        // onProcessFinish(NewBookingEntity). The parameter order is fixed, and each position is
        // sent as a plain string.
        thread.delegate = this;
        thread.execute(
                GeneralHelper.getPhoneImei(this),
                global.getPickUpAddress(),
                global.getDestinationAddress(),
                String.valueOf(global.getPickUpLatitude()),
                String.valueOf(global.getPickUpLongitude()),
                note_to_driver_tv.getText().toString().trim(),
                String.valueOf(global.getBookingTag()),
                global.getPickupDateTime(),
                String.valueOf(global.getTaxiType()),
                "0",
                String.valueOf(global.getDestinationLatitude()),
                String.valueOf(global.getDestinationLongitude()),
                String.valueOf(global.getTimeTag()),
                String.valueOf(global.getMinFare()),
                String.valueOf(global.getMaxFare()),
                global.getEstimatedDistance(),
                global.getEstimatedDuration(),
                sPref.getString(getString(R.string.customer_email), ""),
                "101",
                global.getPromoCode(),
                "",
                vcode
        );
    }

    public void onPickupFromClicked() {
        // Records which search this is in global, then waits for the reply in onActivityResult
        // under REQUEST_CODE_FOR_PICKUP.
        global.setactivity(SEARCH_FOR_PICKUP);
        Intent intent = new Intent(TaxiRideBookingActivity.this, SearchActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FOR_PICKUP);
    }

    public void onDestinationClicked() {
        // Same as the pickup search, but marked for the destination and answered under
        // REQUEST_CODE_FOR_DESTINATION.
        global.setactivity(SEARCH_FOR_DEST);
        Intent intent = new Intent(TaxiRideBookingActivity.this, SearchActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FOR_DESTINATION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_FOR_PICKUP) {
            // Only the label is updated from the "add" extra. The coordinates used for the marker
            // are read from global in reLocateMarkerAndSetEstimatedFare.
            if (resultCode == RESULT_CODE_FOR_PICKUP) {
                String pickupAddress = data.getStringExtra("add");
                from_tv.setText(pickupAddress);
            }
        } else if (requestCode == REQUEST_CODE_FOR_DESTINATION) {
            if (resultCode == RESULT_CODE_FOR_DESTINATION) {
                String destinationAddress = data.getStringExtra("dest");
                to_tv.setText(destinationAddress);
            }
        }
        // Runs for every result, including cancelled searches, so the markers are always redrawn
        // from global after returning.
        reLocateMarkerAndSetEstimatedFare();
    }

    /**
     * Clears the map, redraws the pickup marker, centres on it, and if there is a destination,
     * adds its marker and fits both into view.
     */
    public void reLocateMarkerAndSetEstimatedFare() {
        try {
            mMap.clear();
            LatLngBounds.Builder b = new LatLngBounds.Builder();
            pickup_marker = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(global.getPickUpLatitude(), global.getPickUpLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.pick_up_location_icon)));
            b.include(pickup_marker.getPosition());
            mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(global.getPickUpLatitude(), global.getPickUpLongitude())));

            // Only positive destination latitude and longitude draw the second marker. A zero or
            // negative value leaves just the pickup marker.
            if (global.getDestinationLatitude() > 0 && global.getDestinationLongitude() > 0) {
                destination_marker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(global.getDestinationLatitude(), global.getDestinationLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.destination_icon)));

                // SETTING BOUNDS FOR CAMERA
                b.include(destination_marker.getPosition());
                // The bounds include both markers, with 150 pixels of padding. The camera change
                // this causes does not move the pickup, because a destination is now set.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(), 150);
                mMap.animateCamera(cu);

                // Refreshes the To field from global, so it shows the stored destination address
                // even if the search returned other text.
                to_tv.setText(global.getDestinationAddress());
            }
        } catch (NullPointerException e) {

        }
    }

    @Override
    public void onProcessFinish(NewBookingEntity newBookingEntity) {
        // Dismissed first, so the blocking dialog closes on success, on failure and on a null
        // reply.
        pd.dismiss();
        if (newBookingEntity != null) {
            if (newBookingEntity.status.equalsIgnoreCase("success")) {

                // The booking reference is saved for the next screen. finish() removes this
                // screen, so Back does not return to a booking already sent.
                global.setBookingRef(newBookingEntity.bookingRef);
                Intent intent = new Intent(TaxiRideBookingActivity.this, BroadcastingOrderActivity.class);
                startActivity(intent);
                finish();

            } else {
                Log.d("Failed send new booking", newBookingEntity.reason);
                Toast.makeText(TaxiRideBookingActivity.this, newBookingEntity.reason, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.try_again, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onMapLoaded() {
        // for setting markers after onActivityResult()
        if ((global.getDestinationLatitude() != 0) && (global.getDestinationLongitude() != 0)) {
            reLocateMarkerAndSetEstimatedFare();
        }
    }

    public void callPopupApi() {
        // The popup request runs as soon as the screen opens. Its result arrives in
        // onProcessFinish(PopupEntity).
        GetPopupDetailsWebService thread = new GetPopupDetailsWebService();
        thread.execute("101");
        thread.delegate = this;
    }

    @Override
    public void onProcessFinish(PopupEntity popupEntity) {
        if (popupEntity != null) {
            // A popup appears only when the status is exactly "1", ignoring case. Any other
            // status, or a null entity, shows nothing.
            if (popupEntity.status.equalsIgnoreCase("1")) {
                try {
                    // Shows the server's title and message with only an OK button. Any exception
                    // while showing it is caught and ignored, so the booking screen carries on
                    // without the popup.
                    GeneralHelper.showMessageOKCancel(this, popupEntity.popupTitle, popupEntity.popupMsg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //========== DISMISS THE DIALOG ==========
                            dialog.dismiss();
                        }
                    }, "OK", null, "", false);
                } catch (Exception e) {

                }
            }
        }
    }
}
