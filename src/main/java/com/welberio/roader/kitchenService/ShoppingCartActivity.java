/*
 * Shows the kitchen order cart: it loads the current order from a web service, lists the meals and
 * charges, and lets the user set a delivery address, a rider note, a delivery time slot, a promo
 * code or a points discount before checkout. Cart results arrive in the CartContentEntity overload
 * of onProcessFinish, which fills the labels, copies the charges into the shared MyGlobal
 * application object and resets grandTotal and finalPrice. Promo codes are checked after a typing
 * pause and answered in the PromoCodeEntity overload, while the points checkbox acts at once. Each
 * discount path that changes finalPrice sets it afresh from grandTotal or the promo amount, so
 * discounts replace each other rather than stack. Checkout writes finalPrice back to MyGlobal as
 * the grand total and opens the terms screen.
 */
package com.welberio.roader.kitchenService;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.welberio.roader.R;
import com.welberio.roader.adapters.MealListAdapter;
import com.welberio.roader.entities.CartContentEntity;
import com.welberio.roader.entities.PromoCodeEntity;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.helpers.MyGlobal;
import com.welberio.roader.searchModule.SearchActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own listener for clicks, spinner selection and the checkbox, and the
 * delegate of both web service tasks; each callback switches on the view id.
 */
public class ShoppingCartActivity extends AppCompatActivity implements View.OnClickListener,
        AsyncCartContentWebService, AdapterView.OnItemSelectedListener, AsyncCheckPromoCodeWebService,
        CompoundButton.OnCheckedChangeListener {

    Button checkout_btn;
    TextView total_tv, serviceCharge_tv, deliveryCharge_tv, grandTotal_tv, deliveryAddress_tv, note2Rider_tv, numOfPoints_tv;
    RecyclerView rv;
    MealListAdapter mealListAdapter;
    ProgressDialog pd;
    SharedPreferences sPref;
    MyGlobal global;
    private static final int SEARCH_FOR_PICKUP = 5;
    /**
     * The request code and the result code must both match in onActivityResult for a returned
     * address to be applied.
     */
    private static final int REQUEST_CODE_FOR_PICKUP = 15;
    private static final int RESULT_CODE_FOR_PICKUP = 25;
    EditText input;
    private Tracker mTracker;
    Spinner deliveryTime_spinner;
    EditText promo_et;
    ProgressBar promoCode_pb;
    ImageView promoStatus_iv;
    LinearLayout promo_ll;
    CheckBox useRoaderId_cb;

    /**
     * The amount the user will pay after the chosen discount; it is 0 until the cart loads, and
     * checkout writes it back to the global.
     */
    double finalPrice;
    /**
     * The undiscounted total that discounts start from; it first holds whatever value the global
     * already has, then the server's figure once the cart loads.
     */
    String grandTotal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Views must be looked up before listeners are attached, the layout manager must be set
        // before the cart reply creates the adapter, and the spinner gets its items only after its
        // listener is in place, so selections are recorded in the global.
        initViews();
        setListeners();
        setRecycleView();
        getCartContent();
        setDeliveryTimeSpinner();

        GeneralHelper.sendScreenNameToAnalytics(mTracker, "ShoppingCartActivity");


        // Attaches the promo-code text watcher at start-up; a click on the promo layout also calls
        // this.
        onVoucherLLClicked();


    }

    public void initViews(){
        global = (MyGlobal)getApplicationContext();
        checkout_btn = (Button)findViewById(R.id.checkout_btn);
        total_tv = (TextView)findViewById(R.id.total_tv);
        serviceCharge_tv = (TextView)findViewById(R.id.service_charge_tv);
        deliveryCharge_tv = (TextView)findViewById(R.id.delivery_charge_tv);
        grandTotal_tv = (TextView)findViewById(R.id.grand_total_tv);
        deliveryAddress_tv = (TextView)findViewById(R.id.delivery_address_tv);
        // The address starts as the trimmed pickup address from the global; an empty label blocks
        // checkout.
        deliveryAddress_tv.setText(global.getPickUpAddress().trim());
        note2Rider_tv = (TextView)findViewById(R.id.note_to_rider_tv);
        rv = (RecyclerView)findViewById(R.id.recyclerview);
        pd = new ProgressDialog(this);
        sPref = getSharedPreferences("My_Prefs", MODE_PRIVATE);
        mTracker = global.getDefaultTracker();
        grandTotal = global.getGrandTotal();
        deliveryTime_spinner = (Spinner)findViewById(R.id.delivery_time_spinner);
        promo_et = (EditText)findViewById(R.id.promo_et);
        promoCode_pb = (ProgressBar)findViewById(R.id.promo_code_progressBar);
        promoStatus_iv = (ImageView)findViewById(R.id.promo_status_imageView);
        promo_ll = (LinearLayout)findViewById(R.id.promo_linearLayout);
        useRoaderId_cb = (CheckBox)findViewById(R.id.use_4_discount_cb);
        numOfPoints_tv = (TextView)findViewById(R.id.no_of_points_tv);

    }

    public void setListeners(){
        checkout_btn.setOnClickListener(this);
        deliveryAddress_tv.setOnClickListener(this);
        note2Rider_tv.setOnClickListener(this);
        deliveryTime_spinner.setOnItemSelectedListener(this);
        promo_ll.setOnClickListener(this);
        useRoaderId_cb.setOnCheckedChangeListener(this);


    }
    public void setRecycleView(){
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(llm.VERTICAL);
        rv.setLayoutManager(llm);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the order screen is started explicitly and
        // this one is finished, so Back always leads to PlaceOrderActivity.
        super.onBackPressed();
        Intent intent = new Intent(this, PlaceOrderActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delivery_address_tv:
                onDeliveryAddressClicked();
                break;
            case R.id.note_to_rider_tv:
                onNote2RiderClicked();
                break;
            case R.id.promo_linearLayout:
                onVoucherLLClicked();
                break;
            case R.id.checkout_btn:
                onCheckOutClicked();
                break;
        }
    }

    private void onCheckOutClicked() {
        // Checkout needs at least one cart item and a non-empty address; otherwise a toast names
        // what is missing, and an empty cart is reported before an empty address.
        if (global.getNumOfOrderInCart()>0 &&
                !deliveryAddress_tv.getText().toString().equals("")) {

            // Prices under 1 are raised to 1.01: a total of 10 with a type 3 promo of 0.50 gives a
            // finalPrice of 0.5, which checkout passes on as 1.01.
            if(finalPrice<1){
                finalPrice = 1.01;
            }

            // Overwrites the global grand total with the discounted price rounded to 2 places, so
            // later screens see the amount after discounts.
            global.setGrandTotal("" + GeneralHelper.round(finalPrice, 2));


            Intent intent = new Intent(this, KitchenTermsAndConditionActivity.class);
            startActivity(intent);
        }
        else if (global.getNumOfOrderInCart()==0){
            Toast.makeText(this, "Your cart is empty...", Toast.LENGTH_SHORT).show();
        }
        else if (deliveryAddress_tv.getText().toString().equals("")){
            Toast.makeText(this, "Please fill in your delivery address...", Toast.LENGTH_SHORT).show();
        }
    }

    private void onDeliveryAddressClicked() {
        // Stores SEARCH_FOR_PICKUP in the global before the search screen opens, then waits for
        // its result under REQUEST_CODE_FOR_PICKUP.
        global.setactivity(SEARCH_FOR_PICKUP);
        Intent intent = new Intent(this, SearchActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FOR_PICKUP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (requestCode == REQUEST_CODE_FOR_PICKUP) {
            // Make sure the request was successful
            if (resultCode == RESULT_CODE_FOR_PICKUP) {
                // The chosen address comes back in the "add" extra and only updates the label,
                // which checkout later tests for emptiness.
                String pickupAddress = data.getStringExtra("add");
                deliveryAddress_tv.setText(pickupAddress);

            }
        }
    }

    private void getCartContent(){
        // The dialog can be cancelled by the user while the request runs; onProcessFinish
        // dismisses it whatever the outcome.
        pd.setMessage(getString(R.string.your_msg_has_been_sent));
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCancelable(true);
        pd.show();

        // The verification code is the MD5 of the saved customer email (empty if none is saved)
        // followed by the order reference, the same two values sent with it.
        String vCode = GeneralHelper.md5(sPref.getString(getString(R.string.customer_email), "") + global.getOrderRef());

        CartContentWebService thread = new CartContentWebService();
        thread.execute(sPref.getString(getString(R.string.customer_email), ""),
                global.getOrderRef(), vCode);

        // The delegate is set after execute(); the result reaches it through onPostExecute on the
        // main thread, which cannot run until this method returns.
        thread.delegate = this;
    }

    @Override
    public void onProcessFinish(CartContentEntity cartContentEntity) {
        pd.dismiss();
        // A null result is shown as a retry toast; a status other than "success" shows the
        // server's reason instead.
        if (cartContentEntity!=null) {
            if (cartContentEntity.status.equals("success")) {
                mealListAdapter = new MealListAdapter(cartContentEntity.mealEntityList, this);
                rv.setAdapter(mealListAdapter);
                // The cart count saved here is what checkout tests, and it equals the number of
                // meals returned.
                global.setNumOfOrderInCart(cartContentEntity.mealEntityList.size());
                serviceCharge_tv.setText("RM" + cartContentEntity.serviceCharge);
                global.setServiceCharge(cartContentEntity.serviceCharge);
                deliveryCharge_tv.setText("RM" + cartContentEntity.deliveryFee);
                global.setDeliveryFee(cartContentEntity.deliveryFee);
                total_tv.setText("RM" + cartContentEntity.totalPrice);
                global.setTotalPrice(cartContentEntity.totalPrice);
                grandTotal_tv.setText("RM" + cartContentEntity.grandTotal);
                global.setGrandTotal(cartContentEntity.grandTotal);
                // Resetting grandTotal and finalPrice makes the server's total the base for later
                // promo or points discounts; Double.valueOf needs it to be a numeric string.
                grandTotal = cartContentEntity.grandTotal;
                numOfPoints_tv.setText(" (" + cartContentEntity.availablePoint + ") ");
                // The available points are shown next to the checkbox and also stored as the
                // amount the checkbox subtracts.
                global.setAmount2Discount(cartContentEntity.availablePoint);

                finalPrice = Double.valueOf(cartContentEntity.grandTotal);
            } else {
                Log.d("Cart Empty...", cartContentEntity.reason);
                Toast.makeText(this, cartContentEntity.reason, Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
        }
    }

    private void onNote2RiderClicked() {

        // A new EditText is built on each click, prefilled with the saved note, and kept in the
        // input field so the OK handler can read it.
        input = new EditText(this);
        input.setBackgroundColor(Color.TRANSPARENT);
        input.setGravity(Gravity.CENTER);
        input.setTextColor(Color.WHITE);
        input.setText(global.getNoteToDrive());
        GeneralHelper.showEditTextDialogOkCancel(this, "NOTE TO RIDER", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // OK trims the text and saves it to both the label and the global; both
                        // buttons toggle the keyboard again to close what was opened below.
                        String value = input.getText().toString().trim();
                        note2Rider_tv.setText(value);
                        global.setNoteToDrive(value);

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                    }
                }, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                    }
                }, "CANCEL", false, input);
        // Forces the keyboard open as the dialog appears; since toggleSoftInput flips the state,
        // each button handler flips it back.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    private void setDeliveryTimeSpinner(){
        // Order type 0 loads launch_time_list and type 1 loads dinner_time_list; any other type
        // leaves the spinner with no items.
        if(global.getKitchenOrderType()==0) {
            ArrayAdapter<CharSequence> dataAdapter = ArrayAdapter.createFromResource(this,
                    R.array.launch_time_list, android.R.layout.simple_spinner_item);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            deliveryTime_spinner.setAdapter(dataAdapter);
        }else if (global.getKitchenOrderType()==1){
            ArrayAdapter<CharSequence> dataAdapter = ArrayAdapter.createFromResource(this,
                    R.array.dinner_time_list, android.R.layout.simple_spinner_item);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            deliveryTime_spinner.setAdapter(dataAdapter);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.delivery_time_spinner:
                // Stores the chosen slot's text in the global; only the delivery time spinner is
                // handled.
                global.setDeliveryTimeRange(parent.getItemAtPosition(position).toString());
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The watcher debounces typing: each edit shows the progress bar, cancels any pending timer
     * and starts a new 3-second one, so a code is checked only after typing pauses.
     */
    public void onVoucherLLClicked(){

        // The Handler is created on the main thread, so posting to it moves the timer callback off
        // the Timer's background thread before any view is touched.
        final Handler handler = new Handler();

        promo_et.addTextChangedListener(new TextWatcher() {

            private Timer timer;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                promoCode_pb.setVisibility(View.VISIBLE);

                if (timer != null)
                {
                    timer.cancel();
                }
                timer = new Timer();

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable(){

                            public void run()
                            {
                                // The Editable is read when the timer fires, so the final text
                                // counts: more than 4 characters calls the service, an empty field
                                // only clears the icon and the progress bar, and 1 to 4
                                // characters, such as "AB", count as an invalid code.
                                if(s.length()>4){
                                    callPromoWebService();
                                }
                                else if(s.length()==0){
                                    promoStatus_iv.setBackgroundResource(android.R.color.transparent);
                                    promoCode_pb.setVisibility(View.GONE);

                                }
                                else {
                                    // Casting null selects the PromoCodeEntity overload, whose
                                    // failure branch shows the false icon, clears the global promo
                                    // code and restores the undiscounted totals.
                                    onProcessFinish((PromoCodeEntity) null);
                                }


                            }
                        });
                    }
                }, 3000);  // 3000 = 3 second interval (when you stop typing on EditText, after 3 seconds it'll go in run() function)
            }
        });
    }

    public void callPromoWebService(){
        // The trimmed code and its MD5 are sent together; the reply arrives in the PromoCodeEntity
        // overload of onProcessFinish, which also hides the progress bar.
        String vCode = GeneralHelper.md5(promo_et.getText().toString().trim());

        CheckPromoCodeWebService thread = new CheckPromoCodeWebService();
        thread.execute(promo_et.getText().toString().trim(), vCode);

        thread.delegate = this;

    }

    @Override
    public void onProcessFinish(PromoCodeEntity promoCodeEntity) {
        promoCode_pb.setVisibility(View.GONE);
        // A successful reply marks the code valid and stores it, then its type picks the price
        // rule.
        if (promoCodeEntity != null && promoCodeEntity.status.equals("success")){
            promoStatus_iv.setBackgroundResource(R.mipmap.icon_true);

            global.setPromoCode(promoCodeEntity.code);

            // Type "1" changes no price, so finalPrice and the labels keep their previous values.
            if(!promoCodeEntity.type.equalsIgnoreCase("1")) {
                if (promoCodeEntity.type.equalsIgnoreCase("2")) {
                // Type 2 subtracts a fixed amount from the base total: grandTotal "30.00" with
                // discountAmount "5" gives 25.0.
                finalPrice = Double.valueOf(grandTotal) - Double.valueOf(promoCodeEntity.discountAmount);
                grandTotal_tv.setText("RM" + GeneralHelper.round(finalPrice,2));
                }
                else if(promoCodeEntity.type.equalsIgnoreCase("3")) {
                    // Type 3 uses discountAmount as the new price itself, not as a deduction.
                    finalPrice = Double.valueOf(promoCodeEntity.discountAmount);
                    grandTotal_tv.setText("RM" + GeneralHelper.round(finalPrice,2));
                }
                else if(promoCodeEntity.type.equalsIgnoreCase("4")) {
                    // Type 4 removes the service charge and the delivery fee: a total of 30 with
                    // charges of 2 and 5 gives 23, and both charge labels then show RM0.
                    finalPrice = Double.valueOf(grandTotal) - (Double.valueOf(global.getServiceCharge()) + Double.valueOf(global.getDeliveryFee()));
                    serviceCharge_tv.setText("RM0");
                    deliveryCharge_tv.setText("RM0");
                    grandTotal_tv.setText("RM" + GeneralHelper.round(finalPrice,2));

                }
                else {
                    // Any other type keeps the undiscounted total.
                    finalPrice = Double.valueOf(grandTotal);
                    grandTotal_tv.setText("RM" + GeneralHelper.round(finalPrice,2));
                }
            }
        }
        else{
            // On failure the labels are restored from grandTotal and from the charges held in the
            // global, which undoes the zeroing done by a type 4 code.
            promoStatus_iv.setBackgroundResource(R.mipmap.false_icon);
            global.setPromoCode("");
            finalPrice = Double.valueOf(grandTotal);
            grandTotal_tv.setText("RM" + GeneralHelper.round(finalPrice,2));
            serviceCharge_tv.setText("RM" + global.getServiceCharge());
            deliveryCharge_tv.setText("RM" + global.getDeliveryFee());
        }



    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {

            case R.id.use_4_discount_cb:
                if (isChecked) {
                    // Points redemption locks the promo field, subtracts the stored point amount
                    // from grandTotal and marks the order with a fixed promo code.
                    promo_et.setEnabled(false);
                    finalPrice = Double.valueOf(grandTotal) - Double.valueOf(global.getAmount2Discount()) ;
                    grandTotal_tv.setText("RM" + GeneralHelper.round(finalPrice,2));
                    global.setPromoCode("#pointredemption");

                }else{
                    promo_et.setEnabled(true);
                    // Clearing the field fires the text watcher, which after its 3-second pause
                    // hides the progress bar and clears the status icon.
                    promo_et.getText().clear();
                    finalPrice = Double.valueOf(grandTotal);
                    grandTotal_tv.setText("RM" + GeneralHelper.round(finalPrice,2));
                    global.setPromoCode("");
                }
                break;
        }
    }

}
