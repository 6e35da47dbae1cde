/*
 * Shows the driver assigned to the current booking and follows the ride on a Google map. On
 * creation it sends one driver-details request, whose reply fills the name, plate, phone and
 * photo. It also starts a timer that polls the booking status. Each status reply redraws the
 * markers and fits the camera around two of them. A "completed" status stops the timer and opens
 * FeedbackActivity; "canceled" stops it and returns to MainActivity. The booking reference and the
 * pickup and destination coordinates are read from the shared MyGlobal application object.
 */
package com.welberio.roader.taxiRideService;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.welberio.roader.MainActivity;
import com.welberio.roader.R;
import com.welberio.roader.entities.BookingStatusEntity;
import com.welberio.roader.entities.DriverDetailsEntity;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.helpers.MyGlobal;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both web-service callback interfaces, so two onProcessFinish overloads, told apart by
 * parameter type, receive the driver-details and booking-status results.
 */
public class DriverDetailsActivity extends  AppCompatActivity implements OnMapReadyCallback, View.OnClickListener, AsyncDriverDetailsWebService, AsyncBookingStatusWebService, GoogleMap.OnMapLoadedCallback {

    //widgets
    ImageView driverPhoto_iv;
    TextView bookingRef_tv;
    TextView driverName_tv;
    TextView driverPlateNo_tv;
    LinearLayout buttons_ll;
    Button cancel_btn;
    Button callDriver_btn;
    Button feedback_btn;

    ProgressDialog pd;
    private GoogleMap mMap;

    //variables
    MyGlobal global;
    SharedPreferences sPref;
    Timer timer;
    /**
     * Filled only when a driver-details reply succeeds; a call placed before that dials "tel:"
     * with nothing after it.
     */
    String driverNo = "";
    /**
     * With a delay of 0 and a period of 5000 ms, the first status poll runs at once and then
     * repeats every 5 seconds.
     */
    long delay = 0;
    long period = 5000;

    /**
     * Recreated on every status reply after the map is cleared; pickup_marker is only assigned
     * while the status is "confirmed".
     */
    Marker pickup_marker;
    Marker driver_Marker;
    Marker destination_marker;

    //Google analytics
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before setListeners and the requests below, because it sets the buttons, global
        // and timer they use.
        initViews();
        setListeners();

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // attach callback when google map load
        mapFragment.getMapAsync(this);

        getDriverDetails();

        // Polling can start before onMapReady has set mMap; replies that arrive then make
        // reLocateMarkerAndSetEstimatedFare throw inside its catch-all, so they draw nothing.
        checkIfDriverConfirmed();

        //send analytics screen name
        GeneralHelper.sendScreenNameToAnalytics(mTracker, "DriverDetailsActivity");
    }





    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                onBackPressed();

                break;

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {

        // super.onBackPressed finishes this screen, and a new MainActivity is then started, so
        // both Back and the Up arrow end on MainActivity.
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onDestroy() {
        // Stops the periodic status requests so they do not keep firing for a destroyed screen;
        // Timer.cancel may be called again here after a status reply already cancelled it.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        // Both location permissions must already be granted, and none are requested here; if
        // either is missing, the my-location layer and the move to the pickup point are skipped
        // and only a toast is shown.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);

            mMap.setOnMapLoadedCallback(this);

            // move the camera to the pickup location
            LatLng latLng = new LatLng(global.getPickUpLatitude(), global.getPickUpLongitude());
            // Centres on the pickup point at once, then animates the zoom to level 15.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(15));

        } else {

            Toast.makeText(this, "Permission not granted...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Registered in onMapReady but performs no work.
     */
    @Override
    public void onMapLoaded() {
    }

    public void initViews() {

        // The application object must be a MyGlobal, otherwise this cast throws
        // ClassCastException.
        global = (MyGlobal) getApplicationContext();
        pd = new ProgressDialog(this);

        sPref = getSharedPreferences("My_Prefs", MODE_PRIVATE);

        //init widgets
        driverPhoto_iv = (ImageView) findViewById(R.id.driver_photo_iv);
        bookingRef_tv = (TextView) findViewById(R.id.booking_ref_tv);
        driverName_tv = (TextView) findViewById(R.id.driver_name_tv);
        driverPlateNo_tv = (TextView) findViewById(R.id.driver_plate_no_tv);
        buttons_ll = (LinearLayout) findViewById(R.id.button_ll);
        cancel_btn = (Button) findViewById(R.id.buttonCancel);
        callDriver_btn = (Button) findViewById(R.id.call_driver_btn);
        feedback_btn = (Button) findViewById(R.id.feedback_btn);

        //init variables
        timer = new Timer();

        //init google analytics
        mTracker = global.getDefaultTracker();
    }

    public void setListeners() {

        cancel_btn.setOnClickListener(this);
        callDriver_btn.setOnClickListener(this);
        feedback_btn.setOnClickListener(this);
    }

    public void getDriverDetails() {
        DriverDetailsWebService thread = new DriverDetailsWebService();
        // The verification code is whatever GeneralHelper.md5 returns for the booking reference.
        String vCode = GeneralHelper.md5(global.getBookingRef());
        thread.delegate = this;
        // DriverDetailsWebService reads these as params[0] (booking reference) and params[1]
        // (verification code).
        thread.execute(global.getBookingRef(),vCode);

    }

    /**
     * Runs on the UI thread from the task's onPostExecute. Null means no response or an unparsable
     * reply; a status other than "success" (case-insensitive) shows the server's reason.
     */
    @Override
    public void onProcessFinish(DriverDetailsEntity driverDetailsEntity) {

        if (driverDetailsEntity != null) {

            if (driverDetailsEntity.status.equalsIgnoreCase("success")) {
                // show driver details
                bookingRef_tv.setText("BOOKING ID: " + global.getBookingRef());
                driverName_tv.setText(driverDetailsEntity.driverName);
                driverPlateNo_tv.setText(driverDetailsEntity.taxiNo);
                driverNo = driverDetailsEntity.driverPhone;

                // A photo value starting with "http" (so also "https") is loaded by Picasso; any
                // other value, including an empty string, shows the default icon.
                if (driverDetailsEntity.driverPhoto.startsWith("http")){
                    Picasso.with(this)
                            .load(driverDetailsEntity.driverPhoto)
                            .into(driverPhoto_iv);
                }else{
                   driverPhoto_iv.setImageResource(R.mipmap.customer_name_icon);
                }
            }else{
                Log.d("Failed send new booking", driverDetailsEntity.reason);
                Toast.makeText(this, driverDetailsEntity.reason, Toast.LENGTH_LONG).show();
            }

        }else{
            Toast.makeText(this, R.string.try_again, Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.buttonCancel:
                onCancelClicked();
            break;

            case R.id.call_driver_btn:
                onCallDriverClicked();
            break;

            case R.id.feedback_btn:
                onFeedbackClicked();
            break;

        }

    }

    /**
     * YES opens CancelRideActivity without finishing this screen, so the status timer keeps
     * polling underneath it; NO only closes the dialog.
     */
    public void onCancelClicked() {

        GeneralHelper.showMessageOKCancel(this, "", "Are you sure that you want to cancel the booking?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // show cancel form
                Intent intent = new Intent(DriverDetailsActivity.this, CancelRideActivity.class);
                startActivity(intent);
            }
        }, "YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, "NO", false);

    }

    public void onCallDriverClicked() {

        Intent call = new Intent(Intent.ACTION_CALL);
        call.setData(Uri.parse("tel:"+driverNo));
        // With the permission granted the call starts directly. Below Marshmallow, runtime
        // permission checks do not apply, so the call is started anyway. On Marshmallow or higher
        // without the grant, nothing is started and no permission request is made.
        if (ActivityCompat.checkSelfPermission(DriverDetailsActivity.this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){

            startActivity(call);

        }else{

            if (!GeneralHelper.isMarshmallowOrHigher()){
                startActivity(call);
            }

        }

    }

    public void onFeedbackClicked() {

        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so leaving the feedback screen does
        // not return here.
        finish();

    }

    public void checkIfDriverConfirmed(){

        // The TimerTask runs on the Timer's own background thread, not the UI thread, once every
        // period after the initial delay.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                callGetBookingStatus();
            }
        }, delay, period);
    }

    public void callGetBookingStatus() {
        try {
            // A fresh task is created on each tick, because an AsyncTask instance can be executed
            // only once.
            BookingStatusWebService thread = new BookingStatusWebService();
            String vCode = GeneralHelper.md5(global.getBookingRef());
            thread.delegate = this;
            thread.execute(global.getBookingRef(),vCode);
        }catch (IllegalStateException ex)
        {
            Log.d("IllegalStateException", ex.getStackTrace().toString());
        }

    }

    /**
     * "confirmed" and "completed" form one if/else chain. "canceled" is checked separately
     * afterwards. Any other status, an unsuccessful reply or a null result leaves the screen
     * unchanged until the next poll.
     */
    @Override
    public void onProcessFinish(BookingStatusEntity bookingStatusEntity) {

        if (bookingStatusEntity != null) {

            if (bookingStatusEntity.status.equalsIgnoreCase("success")) {
                if (bookingStatusEntity.bookingStatus.equalsIgnoreCase("confirmed")){
                    // relocate marker for driver location
                    reLocateMarkerAndSetEstimatedFare(bookingStatusEntity.estTime, bookingStatusEntity.driverLatitude, bookingStatusEntity.driverLongitude, bookingStatusEntity.bookingStatus);
                }else if (bookingStatusEntity.bookingStatus.equalsIgnoreCase("completed")){
                    // hide buttons and show feedback button
                    buttons_ll.setVisibility(View.GONE);
                    feedback_btn.setVisibility(View.VISIBLE);
                    reLocateMarkerAndSetEstimatedFare(bookingStatusEntity.estTime, bookingStatusEntity.driverLatitude, bookingStatusEntity.driverLongitude, bookingStatusEntity.bookingStatus);
                    // The timer is cancelled before moving to feedback so that no further polls
                    // are sent for a finished ride.
                    timer.cancel();
                    onFeedbackClicked();
                }

                if (bookingStatusEntity.bookingStatus.equalsIgnoreCase("canceled")){
                    Toast.makeText(this, "Booking canceled by driver...", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    timer.cancel();
                }
            }
        }

    }

    /**
     * The driver coordinates arrive as strings and are parsed with Double.valueOf. Any exception,
     * such as a null map or a non-numeric coordinate, ends the method silently. Because the map is
     * cleared first, a failure after that point leaves the map without markers.
     */
    public void reLocateMarkerAndSetEstimatedFare(String estTime, String driverLatitude, String driverLongitude, String status){

        try {

            // Clearing removes every marker from the previous poll, so each reply redraws all of
            // them from scratch instead of moving the existing ones.
            mMap.clear();

            LatLngBounds.Builder b = new LatLngBounds.Builder();

            driver_Marker = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.valueOf(driverLatitude), Double.valueOf(driverLongitude)))
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.another_ride_icon))
            );

            // The estimated time becomes the driver marker's title, and showInfoWindow displays it
            // without a tap.
            driver_Marker.setTitle(estTime);
            driver_Marker.showInfoWindow();

            destination_marker = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(global.getDestinationLatitude(), global.getDestinationLongitude()))
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.destination_icon))
            );

            // While the booking is confirmed, the camera frames the driver and the pickup point.
            // For any other status, for example "completed", it frames the driver and the
            // destination; the destination marker is drawn in both cases.
            if (status.equalsIgnoreCase("confirmed")) {
                pickup_marker = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(global.getPickUpLatitude(), global.getPickUpLongitude()))
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.pick_up_location_icon))
                );

                b.include(driver_Marker.getPosition());
                b.include(pickup_marker.getPosition());
            }else{
                b.include(driver_Marker.getPosition());
                b.include(destination_marker.getPosition());
            }
            //set bound for two markers
            CameraUpdate u = CameraUpdateFactory.newLatLngBounds(b.build(), 150);
            // The camera animates to the bounds of the two included points, with 150 pixels of
            // padding, so both markers stay on screen.
            mMap.animateCamera(u);

        }catch(Exception ex){}

    }

}
