/*
 * Main service menu: it shows the ride, delivery and on-demand icons, routes taps to booking,
 * registration or profile screens, and fills the shared MyGlobal state that later screens read.
 * onCreate runs a fixed sequence: bind views, attach listeners, reset booking fields, obtain a
 * pickup location, then request the promo banner. The pickup location comes from one of four
 * paths: pre-Marshmallow direct read, Marshmallow+ read when all permissions are already held, the
 * permission callback, or the return from location settings. Each path falls back to the same
 * fixed coordinates when no fix exists. Whether a screen opens or registration is forced depends
 * on the "customer_status" preference being "active".
 */
package com.welberio.roader;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.Tracker;
import com.welberio.roader.entities.PromoDetailsEntity;
import com.welberio.roader.entities.PromoListEntity;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.helpers.MyGlobal;
import com.welberio.roader.kitchenService.Intro2KitchenActivity;
import com.welberio.roader.profileModule.ProfileActivity;
import com.welberio.roader.profileModule.ShareReferralActivity;
import com.welberio.roader.promoModule.AsyncRecentPromoWebService;
import com.welberio.roader.promoModule.RecentPromoWebService;
import com.welberio.roader.registration.RegisterActivity;
import com.welberio.roader.taxiRideService.TaxiRideBookingActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,AsyncRecentPromoWebService {

	/**
	 * Analytics tracker taken from MyGlobal in initViews; onCreate needs it to be set before it
	 * reports the screen name.
	 */
	private Tracker                     mTracker;
	ImageView                           ride_iv;
	ImageView                           delivery_iv;
	ImageView                           on_demand_iv;
	RadioGroup                          ride_rg;
	RadioGroup                          delivery_rg;
	RadioGroup                          on_demand_rg;
	TextView                            latest_news_tv;
	RadioButton                         taxi_ride_rb;
	RadioButton                         private_car_ride_rb;
	RadioButton                         taxi_delivery_rb;
	RadioButton                         bike_delivery_rb;
	RadioButton                         lorry_rb;
	RadioButton                         kitchen_rb;
	MyGlobal                            global;
	SharedPreferences                   sPref;
	/**
	 * Shared editor for sPref; only onLatestNewsTextViewClicked writes through it.
	 */
	SharedPreferences.Editor            edit;
	/**
	 * Last "Coming soon" toast, kept so the next one can cancel it and repeated taps do not queue
	 * messages; it is null until the first toast.
	 */
	Toast                               toast;
	/**
	 * Scratch pickup coordinates, filled before being copied into MyGlobal; other paths write
	 * MyGlobal directly.
	 */
	double                              latitude;
	double                              longitude;

	/**
	 * Request code for the location-settings screen, matched in onActivityResult.
	 */
	final int REQUEST_CODE_FOR_GPS_SETTING = 1;

	//----------------------------------------------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_main);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.profile_icon);
		// initViews must run first because setListeners and the later steps use the fields it
		// assigns, including global and mTracker.
		initViews();
		setListeners();
		setMyGlobalDefaultValues();
		getCurrentLocation();
		callRecentPromoApi();
		GeneralHelper.sendScreenNameToAnalytics(mTracker, "MainActivity");
	}

	//----------------------------------------------------------------------------------------------------------------------------------

	private void initViews() {

		global              = (MyGlobal)getApplicationContext();

		ride_iv             = (ImageView)findViewById(R.id.roader_ride_iv);
		// Status strings come from SplashActivity.processFinish; "1" shows the icon at full
		// opacity, anything else dims it to 30 percent.
		if(global.getRideStatus().equals("1")){
			ride_iv.setAlpha((float) 1.0);
		}else{
			ride_iv.setAlpha((float) 0.3);}

		delivery_iv         = (ImageView)findViewById(R.id.roader_delivery_iv);
		if(global.getDeliveryStatus().equals("1")){
			delivery_iv.setAlpha((float) 1.0);
		}else{
			delivery_iv.setAlpha((float) 0.3);}

		on_demand_iv        = (ImageView)findViewById(R.id.roader_on_demand_iv);
		if(global.getOnDemandStatus().equals("1")){
			on_demand_iv.setAlpha((float) 1.0);
		}else{
			on_demand_iv.setAlpha((float) 0.3);}

		ride_rg             = (RadioGroup)findViewById(R.id.ride_rg);
		// All three option groups start hidden; the icon click handlers reveal them.
		ride_rg.setVisibility(View.GONE);

		delivery_rg         = (RadioGroup)findViewById(R.id.delivery_rg);
		delivery_rg.setVisibility(View.GONE);

		on_demand_rg        = (RadioGroup)findViewById(R.id.on_demand_rg);
		on_demand_rg.setVisibility(View.GONE);

		latest_news_tv      = (TextView)findViewById(R.id.latest_news_tv);

		sPref               = getSharedPreferences("My_Prefs", Context.MODE_PRIVATE);
		edit                = sPref.edit();

		taxi_ride_rb        = (RadioButton)findViewById(R.id.taxi_ride_rb);
		private_car_ride_rb = (RadioButton)findViewById(R.id.private_car_ride_rb);
		taxi_delivery_rb    = (RadioButton)findViewById(R.id.taxi_del_rb);
		bike_delivery_rb    = (RadioButton)findViewById(R.id.bikes_del_rb);
		lorry_rb            = (RadioButton)findViewById(R.id.van_del_rb);
		kitchen_rb          = (RadioButton)findViewById(R.id.roaderKitchen_rb);

		// Read here at startup; onRequestPermissionsResult reads it again once phone-state access
		// is granted.
		global.setPhoneImei(GeneralHelper.getPhoneImei(MainActivity.this));
		mTracker            = global.getDefaultTracker();

	}

	//----------------------------------------------------------------------------------------------------------------------------------

	private void setListeners() {

		ride_iv.setOnClickListener(this);

		delivery_iv.setOnClickListener(this);

		on_demand_iv.setOnClickListener(this);

		taxi_ride_rb.setOnClickListener(this);

		private_car_ride_rb.setOnClickListener(this);

		latest_news_tv.setOnClickListener(this);

		kitchen_rb.setOnClickListener(this);
	}

	//----------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onClick(View v) {

		// Only radio buttons have a checked state; the cast fails for the image and text views,
		// leaving isChecked false, which those cases ignore.
		boolean isChecked = false;
		try {
			isChecked = ((RadioButton) v).isChecked();
		}catch (ClassCastException e) {}

		switch (v.getId())
		{
			case R.id.roader_ride_iv :
				onRideServicesClicked();
				break;

			case R.id.roader_delivery_iv :
				onDeliveryServicesClicked();
				break;

			case R.id.roader_on_demand_iv :
				onOnDemandServicesClicked();
				break;

			case R.id.taxi_ride_rb :
				// Acting only when checked keeps a tap that leaves the button unchecked from
				// opening a screen.
				if (isChecked) {onTaxiRideRadioButtonClicked();}
				break;

			case R.id.private_car_ride_rb :
				if (isChecked) {onPrivateCarRideRadioButtonClicked();}
				break;

			case R.id.roaderKitchen_rb :
				if (isChecked) {onRoaderKitchenClicked();}
				break;

			case R.id.latest_news_tv :
				onLatestNewsTextViewClicked();
				break;
		}
	}

	//----------------------------------------------------------------------------------------------------------------------------------

	private void getCurrentLocation() {

		// Clears any destination from a previous booking before a new pickup is chosen.
		global.setDestinationLatitude(0.0);
		global.setDestinationLongitude(0.0);
		global.setDestinationAddress("");

		// On Marshmallow and later the location read happens inside askForPermissions or its
		// callback, so pickup coordinates may not be set when onCreate returns.
		if (GeneralHelper.isMarshmallowOrHigher())
		{
			askForPermissions();
		}
		else
		{
			Location myLocation = getLatLngFromProviders();
			if (myLocation == null)
			{
				// Fixed fallback coordinates used whenever no provider has a last known fix; the
				// same pair appears in every location path.
				latitude  = 3.150165;
				longitude = 101.652643;
			}
			else
			{
				latitude  = myLocation.getLatitude();
				longitude = myLocation.getLongitude();
			}

			global.setPickUpLatitude(latitude);
			global.setPickUpLongitude(longitude);
		}
	}

	//----------------------------------------------------------------------------------------------------------------------------------

	private Location getLatLngFromProviders() {

		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// With enabledOnly true only an enabled provider is returned, based on the default
		// Criteria.
		String provider = locationManager.getBestProvider(criteria, true);

		// A best provider other than GPS or network means neither is enabled, so the user is asked
		// to open location settings; the lookup still continues below.
		if (!provider.equals(LocationManager.GPS_PROVIDER) && !provider.equals(LocationManager.NETWORK_PROVIDER))
		{
			createDialogForGPSStatus();
		}

		if (ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
		}
		// Only the cached last fix is used and no updates are requested. If the chosen provider
		// has none, network is tried, then passive, and null is returned if all three are empty.
		Location myLocation = locationManager.getLastKnownLocation(provider);
		if (myLocation == null)
		{
			provider = LocationManager.NETWORK_PROVIDER;
			myLocation = locationManager.getLastKnownLocation(provider);

			if (myLocation == null)
			{
				provider = LocationManager.PASSIVE_PROVIDER;
				myLocation = locationManager.getLastKnownLocation(provider);
			}
		}
		return myLocation;
	}

	//----------------------------------------------------------------------------------------------------------------------------------

	private void createDialogForGPSStatus() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
		dialog.setTitle("WARNING...");
		dialog.setMessage("Try to turn on Location Service(GPS) Otherwise The App Will Not Work Smoothly...");
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(gpsOptionsIntent, REQUEST_CODE_FOR_GPS_SETTING);
			}
		});

		// The dialog cannot be cancelled, so its only button leads to the settings screen.
		dialog.setCancelable(false);
		dialog.show();
	}

	//----------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			// The settings screen is re-read on return no matter what resultCode it gives, because
			// the user may have just enabled a provider.
			case REQUEST_CODE_FOR_GPS_SETTING:
				Location fix = getLatLngFromProviders();
				global.setPickUpLatitude(fix == null ? 3.150165 : fix.getLatitude());
				global.setPickUpLongitude(fix == null ? 101.652643 : fix.getLongitude());
				break;
		}
	}

	//----------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		try
		{
			switch (requestCode)
			{
				// 001 is an octal literal equal to 1, the code passed by askForPermissions;
				// grantResults is not read and each permission is queried again instead.
				case 001:
					// Only the ungranted permissions were requested, so the four are checked by name.
					if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

						// The location and IMEI are read only after the permissions are granted,
						// which replaces the fallback coordinates and the IMEI value stored before
						// access was given.
						Location fix = getLatLngFromProviders();
						global.setPickUpLatitude(fix == null ? 3.150165 : fix.getLatitude());
						global.setPickUpLongitude(fix == null ? 101.652643 : fix.getLongitude());
						global.setPhoneImei(GeneralHelper.getPhoneImei(MainActivity.this));
					} else {
						Toast.makeText(MainActivity.this, "By Denying, the app will not be able to work sorry for the inconvenience...", Toast.LENGTH_LONG).show();
					}
					break;

				default:
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		} catch (Exception e) {}
	}

	//----------------------------------------------------------------------------------------------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.

		if(!sPref.getString(getString(R.string.customer_status), "").equalsIgnoreCase("active")){
			// A missing status reads as "" and counts as not active, so such users get main_menu.
			getMenuInflater().inflate(R.menu.main_menu, menu);
		}else {
			getMenuInflater().inflate(R.menu.menu_main, menu);
		}
		return true;
	}

	//----------------------------------------------------------------------------------------------------------------------------------

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			// The navigation button shows the profile icon; it opens the profile for active
			// customers and registration otherwise, and finishes this activity in both cases.
			if(sPref.getString(getString(R.string.customer_status), "").equalsIgnoreCase("active"))
			{
				Intent in = new Intent(this, ProfileActivity.class);
				startActivity(in);
				finish();
			}
			else {
				Intent register = new Intent(this, RegisterActivity.class);
				startActivity(register);
				finish();
			}
		}
		else
		{
			// The share2earn item is only acted on for active customers.
			if(sPref.getString(getString(R.string.customer_status), "").equalsIgnoreCase("active")) {
				if (id == R.id.share2earn) {
					Intent share = new Intent(this, ShareReferralActivity.class);
					startActivity(share);
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}

	//----------------------------------------------------------------------------------------------------------------------------------

	private void askForPermissions() {

		final List<String> permissionsList = new ArrayList<String>();
		List<String> permissionsNeeded = new ArrayList<String>();

		// addPermission returns false only when a permission is missing and no rationale should be
		// shown; only those get a readable label in permissionsNeeded.
		if (!addPermission(permissionsList, android.Manifest.permission.ACCESS_FINE_LOCATION))
		{permissionsNeeded.add("GPS LOCATION");}
		if (!addPermission(permissionsList, android.Manifest.permission.ACCESS_COARSE_LOCATION))
		{permissionsNeeded.add("WIFI LOCATION");}
		if (!addPermission(permissionsList, android.Manifest.permission.GET_ACCOUNTS))
		{permissionsNeeded.add("GET ACCOUNTS");}
		if (!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
		{permissionsNeeded.add("READ PHONE STATE");}
		if (!addPermission(permissionsList, Manifest.permission.CALL_PHONE))
		{permissionsNeeded.add("CALL PHONE");}

		// permissionsList holds every missing permission, while permissionsNeeded holds labels for
		// a subset, so a request can happen with or without the explanation dialog.
		if (permissionsList.size()>0)
		{
			if (permissionsNeeded.size()>0)
			{
				// Need Rationale
				String message = "You need to grant access to " + permissionsNeeded.get(0);
				// The labels are joined with commas, e.g. missing fine location and call phone
				// gives "You need to grant access to GPS LOCATION, CALL PHONE".
				for (int i = 1; i<permissionsNeeded.size(); i++)
					message = message + ", " + permissionsNeeded.get(i);

				GeneralHelper.showMessageOKCancel(MainActivity.this,"",message,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),001);
								}
							}
						},"OK", null,null,false);
				// Returning here leaves the location read to onRequestPermissionsResult once the
				// user answers.
				return;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 001);
			}
			return;
		}
		else
		{
			// Everything is already granted, so the location is read right away, as in the
			// pre-Marshmallow path.
			Location myLocation = getLatLngFromProviders();
			if (myLocation == null)
			{
				latitude  = 3.150165;
				longitude = 101.652643;
			}
			else
			{
				latitude  = myLocation.getLatitude();
				longitude = myLocation.getLongitude();
			}

			global.setPickUpLatitude(latitude);
			global.setPickUpLongitude(longitude);
		}
	}

	//----------------------------------------------------------------------------------------------------------------------------------

	private boolean addPermission(List<String> permissionsList, String permission) {

		// Below Marshmallow nothing is added and true is returned, since permissions are granted
		// at install time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
			{
				permissionsList.add(permission);
				// A missing permission is added to the list in both cases; the return value only
				// says whether a rationale should be shown.
				if (!shouldShowRequestPermissionRationale(permission)) {return false;}
			}
		}
		return true;
	}

	//----------------------------------------------------------------------------------------------------------------------------------

	private void onRideServicesClicked() {

		ride_rg.setVisibility(View.VISIBLE);
		// Clearing the selection lets the same radio button be picked again and reach onClick as
		// checked.
		ride_rg.clearCheck();
		delivery_rg.setVisibility(View.GONE);
		on_demand_rg.setVisibility(View.GONE);
	}

	//----------------------------------------------------------------------------------------------------------------------------------

	private void onDeliveryServicesClicked() {

		ride_rg.setVisibility(View.GONE);
		on_demand_rg.setVisibility(View.GONE);
		// Delivery only shows a toast when it is disabled; delivery_rg stays hidden in both cases.
		if (global.getDeliveryStatus().equals("1")){
		}else{
			try {
				// On the first toast the field is null, so cancel throws and the catch creates the
				// toast instead.
				toast.cancel();
				toast = Toast.makeText(MainActivity.this,"Coming soon...",Toast.LENGTH_SHORT);
				toast.show();
			}catch (NullPointerException e) {
				toast = Toast.makeText(MainActivity.this, "Coming soon...", Toast.LENGTH_SHORT);
				toast.show();}
		}
	}

	//----------------------------------------------------------------------------------------------------------------------------------

	private void onOnDemandServicesClicked() {

		ride_rg.setVisibility(View.GONE);
		delivery_rg.setVisibility(View.GONE);
		on_demand_rg.setVisibility(View.VISIBLE);

		on_demand_rg.clearCheck();
	}

	//----------------------------------------------------------------------------------------------------------------------------------

	private void onRoaderKitchenClicked(){
		// Kitchen is gated by the on-demand status, the same flag that dims the on-demand icon.
		if (global.getOnDemandStatus().equals("1")){

			if(sPref.getString(getString(R.string.customer_status), "").equalsIgnoreCase("active"))
			{
				Intent kitchen = new Intent(MainActivity.this,Intro2KitchenActivity.class);
				startActivity(kitchen);
				// Finishing removes this menu from the back stack when leaving for kitchen or
				// registration.
				finish();
			}
			else
			{
				Intent register = new Intent(MainActivity.this,RegisterActivity.class);
				startActivity(register);
				finish();
			}

			try {
				toast.cancel();
			}catch (NullPointerException e) {}
		}else{
			try {
				toast.cancel();
				toast = Toast.makeText(MainActivity.this,"Coming soon...",Toast.LENGTH_SHORT);
				toast.show();
			}catch (NullPointerException e) {
				toast = Toast.makeText(MainActivity.this, "Coming soon...", Toast.LENGTH_SHORT);
				toast.show();}
		}
	}

	//----------------------------------------------------------------------------------------------------------------------------------

	private void onTaxiRideRadioButtonClicked() {

		// Taxi booking is gated by the ride status; an inactive customer is sent to registration
		// instead.
		if (global.getRideStatus().equals("1")){

			if(sPref.getString(getString(R.string.customer_status), "").equalsIgnoreCase("active"))
			{
				Intent ride = new Intent(MainActivity.this,TaxiRideBookingActivity.class);
				startActivity(ride);
				finish();
			}
			else
			{
				Intent register = new Intent(MainActivity.this,RegisterActivity.class);
				startActivity(register);
				finish();
			}

			try {
				toast.cancel();
			}catch (NullPointerException e) {}
		}else{
			try {
				toast.cancel();
				toast = Toast.makeText(MainActivity.this,"Coming soon...",Toast.LENGTH_SHORT);
				toast.show();
			}catch (NullPointerException e) {
				toast = Toast.makeText(MainActivity.this, "Coming soon...", Toast.LENGTH_SHORT);
				toast.show();}
		}
	}

	//----------------------------------------------------------------------------------------------------------------------------------

	private void onPrivateCarRideRadioButtonClicked() {

		// Private car ride is always reported as coming soon, whatever the service status.
		try {
			toast.cancel();
			toast = Toast.makeText(MainActivity.this,"Coming soon...",Toast.LENGTH_SHORT);
			toast.show();
		}catch (NullPointerException e) {
			toast = Toast.makeText(MainActivity.this, "Coming soon...", Toast.LENGTH_SHORT);
			toast.show();}
	}

	//----------------------------------------------------------------------------------------------------------------------------------

	private void onLatestNewsTextViewClicked() {

		// commit writes synchronously, so the key is stored before WebActivity starts.
		edit.putString("URL_TO_OPEN", "promoPage");
		edit.commit();
		Intent in = new Intent(MainActivity.this, WebActivity.class);
		startActivity(in);
	}

	//----------------------------------------------------------------------------------------------------------------------------------

	private void setMyGlobalDefaultValues()
	{
		// Resets all booking fields in MyGlobal so no value from an earlier booking carries into a
		// new one.
		global.setDestinationAddress("");
		global.setDestinationLatitude(0.0);
		global.setDestinationLongitude(0.0);
		global.setPickupDateTime("");
		global.setTimeTag(1);
		global.setTaxiType(1);
		global.setBookingTag(1);
		global.setBookingRef("");
		global.setNoteToDrive("");
		global.setTips("0");
		global.setEstimatedDuration("");
		global.setEstimatedDistance("");
		global.setMinFare("");
		global.setMaxFare("");
	}

	//----------------------------------------------------------------------------------------------------------------------------------

	private void callRecentPromoApi() {

		RecentPromoWebService recentPromoApi = new RecentPromoWebService();
		recentPromoApi.execute();
		// The delegate is what onProcessFinish is called through when the promo request completes.
		recentPromoApi.delegate = this;
	}

	//----------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onProcessFinish(PromoListEntity finalResult) {

		String promoTextInList = "";

		if (finalResult != null){

			if (finalResult.status.equalsIgnoreCase("success")) {

				for (PromoDetailsEntity current : finalResult.promoDetailsEntities){
					// Each text is followed by " - ", e.g. "A" and "B" give "A - B - "; the trim
					// below turns this into "A - B".
					promoTextInList = promoTextInList + current.promoText + " - ";
				}

				// drop the trailing " - " separator
				if (promoTextInList.length() >= 3) {
					// An empty promo list leaves the text empty, so the length check skips the
					// trim and the banner shows just the title and a space.
					promoTextInList = promoTextInList.substring(0, promoTextInList.length() - 3);
				}

				latest_news_tv.setText(finalResult.title + " " + promoTextInList);
			}
			else{
				// Same fallback text whether the response failed or was null.
				latest_news_tv.setText("HOT PROMO : Drop by soon because we will have some amazing promotions in store for you!");
			}
		}else{
			latest_news_tv.setText("HOT PROMO : Drop by soon because we will have some amazing promotions in store for you!");
		}
	}
}
