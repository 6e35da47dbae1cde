/*
 * Lets the customer pick a kitchen, a meal and a quantity, add an optional note, and put the meal
 * in the cart. Three asynchronous web services do the work, and their results come back through
 * the three onProcessFinish overloads. Control runs as a chain: onCreate requests the kitchens,
 * that callback fills the kitchen spinner, choosing a kitchen requests its meals, and the meal
 * callback fills the menu spinner and preselects the first meal. The add-to-cart button then sends
 * the selection. The fields mealID, quantity and kitchenID carry the selection between steps,
 * while MyGlobal holds the order reference, pickup time, order type and cart count that other
 * screens also read.
 */
package com.welberio.roader.kitchenService;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.analytics.Tracker;
import com.welberio.roader.R;
import com.welberio.roader.adapters.MealDetailsAdapter;
import com.welberio.roader.entities.Add2CartEntity;
import com.welberio.roader.entities.KitchenEntity;
import com.welberio.roader.entities.ListOfKitchenEntity;
import com.welberio.roader.entities.ListOfMealEntity;
import com.welberio.roader.entities.MealEntity;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.helpers.MyGlobal;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity implements the three web-service callback interfaces so it receives each result
 * itself. One onClick, one onTouch and one onItemSelected handler serve several views each and
 * tell them apart by view id.
 */
public class PlaceOrderActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, AsyncListOfKitchenWebService, AdapterView.OnItemSelectedListener, AsyncListOfMealWebService, AsyncAdd2CartWebService {
    MyGlobal global;
    TextView note2Kitchen_tv, actionbarCounter_tv, counterReview_tv;
    Button add2Cart_btn;
    ImageButton shoppingCart_ib;
    ImageView meals_iv;
    Spinner selectKitchen_spinner, selectMenu_spinner;
    Spinner selectQuantity_spinner;
    RatingBar overall_ratingBar;
    ProgressDialog pd;
    Toast toast;
    private Tracker mTracker;
    SharedPreferences sPref;
    ArrayList<KitchenEntity> listOfKitchen;
    ArrayList<MealEntity> listOfMeal;
    /**
     * Static, so every instance of this activity shares the last loaded meal image, and tapping
     * the meal image shows it in a popup. It is replaced only when an http image finishes loading,
     * so a meal without one leaves the previous bitmap in place.
     */
    static Bitmap bitmap;
    EditText input;

    /**
     * mealID stays empty until a meal list loads, and while it is empty the add-to-cart button
     * does nothing. quantity is "1" until the quantity spinner reports a selection. kitchenID
     * stays empty until a kitchen name is matched, and while it is empty the rating bar cannot
     * open reviews.
     */
    String mealID = "", quantity = "1", kitchenID = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // initViews must run before setListeners and the analytics call, because it looks up the
        // views and sets mTracker, which both of those use.
        initViews();
        setListeners();
        getListOfAvailableKitchen();
        GeneralHelper.sendScreenNameToAnalytics(mTracker, "PlaceOrderActivity");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
        // Back always starts TakeYourPickActivity afresh and finishes this screen, so the current
        // selection is not kept.
        super.onBackPressed();
        Intent intent = new Intent(PlaceOrderActivity.this, TakeYourPickActivity.class);
        startActivity(intent);
        finish();
    }

    private void initViews() {
        global = (MyGlobal) getApplicationContext();

        note2Kitchen_tv = (TextView) findViewById(R.id.note_to_kitchen_tv);
        meals_iv = (ImageView) findViewById(R.id.meal_iv);
        add2Cart_btn = (Button) findViewById(R.id.add_to_cart_btn);

        shoppingCart_ib = (ImageButton) findViewById(R.id.shopping_cart_ib);
        actionbarCounter_tv = (TextView) findViewById(R.id.actionbar_notifcation_tv);
        // The badge starts from the global cart count. The add-to-cart callback later parses this
        // text back into an int, so it must stay a plain integer string.
        actionbarCounter_tv.setText("" + global.getNumOfOrderInCart());

        selectKitchen_spinner = (Spinner) findViewById(R.id.select_kitchen_spinner);
        selectMenu_spinner = (Spinner) findViewById(R.id.select_menu_spinner);
        selectQuantity_spinner = (Spinner) findViewById(R.id.select_quantity_spinner);


        // The customer email read from these preferences is sent with every request and is part of
        // every vCode.
        sPref = getSharedPreferences("My_Prefs", MODE_PRIVATE);

        pd = new ProgressDialog(this);

        listOfKitchen = new ArrayList<>();
        listOfMeal = new ArrayList<>();

        toast = new Toast(this);

        mTracker = global.getDefaultTracker();

        overall_ratingBar = (RatingBar) findViewById(R.id.overall_ratingBar);
        counterReview_tv = (TextView) findViewById(R.id.counter_review_tv);
    }

    private void setListeners() {
        note2Kitchen_tv.setOnClickListener(this);
        add2Cart_btn.setOnClickListener(this);
        shoppingCart_ib.setOnClickListener(this);
        shoppingCart_ib.setOnTouchListener(this);
        selectKitchen_spinner.setOnItemSelectedListener(this);
        selectMenu_spinner.setOnItemSelectedListener(this);
        selectQuantity_spinner.setOnItemSelectedListener(this);
        meals_iv.setOnClickListener(this);

        overall_ratingBar.setOnTouchListener(this);
    }

    /**
     * Web Service
     * Get list of Kitchen
     */
    private void getListOfAvailableKitchen() {
        //show progress dialog box
        pd.setMessage("Loading...");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCancelable(true);
        pd.show();

        ListOfKitchenWebService thread = new ListOfKitchenWebService();
        // vCode is the MD5 of the email, order type and pickup time joined in that order. These
        // are the same three values that execute receives before vCode, so the arguments must keep
        // that order.
        String vCode = GeneralHelper.md5(sPref.getString(getString(R.string.customer_email), "") + global.getKitchenOrderType() + global.getPickupDateTime());
        thread.execute(sPref.getString(getString(R.string.customer_email), ""), String.valueOf(global.getKitchenOrderType()), global.getPickupDateTime(), vCode);
        thread.delegate = this;

    }

    @Override
    public void onProcessFinish(ListOfKitchenEntity listOfKitchenEntity) {
        // The dialog is dismissed before any checks so it closes on every outcome. A null entity
        // means no usable response came back.
        pd.dismiss();
        if (listOfKitchenEntity != null) {
            if (listOfKitchenEntity.status.equals("success")) {
                // The server's order reference is adopted only while the cart is empty, so later
                // meals keep the reference of the items already in the cart. For example, with 2
                // items in the cart, the orderRef in this response is ignored.
                if (global.getNumOfOrderInCart() == 0)
                    global.setOrderRef(listOfKitchenEntity.orderRef);
                if (listOfKitchenEntity.kitchenEntityList != null) {
                    // listOfKitchen keeps the full entities so onItemSelected can map the chosen
                    // display name back to the kitchen's id, rating, promotion and availability.
                    listOfKitchen = listOfKitchenEntity.kitchenEntityList;
                    List<String> kitchenNames = new ArrayList<String>();
                    for (KitchenEntity kitchenEntity : listOfKitchenEntity.kitchenEntityList) {
                        kitchenNames.add(kitchenEntity.displayName);
                    }
                    setKitchenSpinner(kitchenNames);
                } else {
                    // A success with no kitchen list still shows the server's reason. The catch
                    // shows the same message if cancelling the toast field throws.
                    try {
                        toast.cancel();
                        Toast.makeText(this, listOfKitchenEntity.reason, Toast.LENGTH_LONG).show();
                    } catch (NullPointerException e) {
                        Toast.makeText(this, listOfKitchenEntity.reason, Toast.LENGTH_LONG).show();
                    }
                }

            } else {
                try {
                    toast.cancel();
                    Toast.makeText(this, listOfKitchenEntity.reason, Toast.LENGTH_LONG).show();
                } catch (NullPointerException e) {
                    Toast.makeText(this, listOfKitchenEntity.reason, Toast.LENGTH_LONG).show();
                }
            }

        } else {
            Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_LONG).show();
        }
    }

    private void setKitchenSpinner(List<String> kitchenNames) {
        // The spinner holds display names only, and the kitchen entity is found again by matching
        // the name.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(PlaceOrderActivity.this, android.R.layout.simple_spinner_item, kitchenNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selectKitchen_spinner.setAdapter(dataAdapter);
    }


    /**
     * On Click Listener
     */
    @Override
    public void onClick(View v) {
        // Tapping the meal image opens the static bitmap in a popup. The other three views route
        // to their own handlers.
        switch (v.getId()) {
            case R.id.shopping_cart_ib:
                onShoppingCartClicked();
                break;
            case R.id.meal_iv:
                GeneralHelper.imagePopup(bitmap, PlaceOrderActivity.this);
                break;
            case R.id.note_to_kitchen_tv:
                onNote2KitchenClicked();
                break;
            case R.id.add_to_cart_btn:
                onAdd2CartClicked();
                break;
        }
    }

    /**
     * On Touch Listener
     * for shopping cart image button and rating bar
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the cart button's click listener still
        // runs after the background change and the rating bar still gets the touch.
        switch (v.getId()) {
            case R.id.shopping_cart_ib:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(Color.parseColor("#ffff4444"));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(Color.parseColor("#ffcc0000"));
                }
                break;
            case R.id.overall_ratingBar:
                // Acting only on ACTION_DOWN opens the review screen once per touch rather than
                // again on move or release.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    onRatingBarClicked();
                break;
        }
        return false;
    }

    /**
     * on note 2 kitchen button is clicked
     */
    private void onNote2KitchenClicked() {
        // A new EditText is built for each dialog because a view can have only one parent. The OK
        // handler reads its text from this same field.
        input = new EditText(this);
        input.setBackgroundColor(Color.TRANSPARENT);
        input.setGravity(Gravity.CENTER);
        input.setTextColor(Color.WHITE);

        GeneralHelper.showEditTextDialogOkCancel(PlaceOrderActivity.this, "NOTE TO KITCHEN", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The trimmed text replaces the note label, and that label's text is what
                        // add-to-cart sends. An empty input clears the note.
                        String value = input.getText().toString().trim();
                        note2Kitchen_tv.setText(value);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // toggleSoftInput flips the keyboard state. The toggle when the dialog
                        // opens shows the keyboard, and the one on OK or Cancel hides it again.
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                }, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                }, "CANCEL", false, input
        );

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * On add 2 cart clicked
     */
    private void onAdd2CartClicked() {
        // Nothing is sent without a meal. mealID is blank before any meal list loads and after an
        // empty or failed one.
        if (!mealID.trim().equals("")) {
            //show progress dialog box
            pd.setMessage("Loading...");
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setCancelable(true);
            pd.show();

            Add2CartWebService thread = new Add2CartWebService();
            // vCode hashes email, meal id, quantity, note and order reference in that order.
            // Pickup time and order type are sent too but are not part of the hash. The execute
            // arguments go: email, meal, quantity, note, order reference, pickup time, order type,
            // vCode.
            String vCode = GeneralHelper.md5(sPref.getString(getString(R.string.customer_email), "") + mealID.trim() + quantity.trim() + note2Kitchen_tv.getText().toString().trim() + global.getOrderRef());
            thread.execute(sPref.getString(getString(R.string.customer_email), ""), mealID.trim(), quantity.trim(), note2Kitchen_tv.getText().toString().trim(), global.getOrderRef(), global.getPickupDateTime(), String.valueOf(global.getKitchenOrderType()), vCode);
            thread.delegate = this;
        }

    }

    /**
     * on shopping cart clicked
     */
    private void onShoppingCartClicked() {
        // The cart screen opens only when the global count is above zero; at zero the tap does
        // nothing. finish drops this screen.
        if (global.getNumOfOrderInCart() > 0) {
            Intent intent = new Intent(PlaceOrderActivity.this, ShoppingCartActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * On item selected listener
     * for spinners:
     * - select kitchen
     * - select menu
     * - select quantity
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.select_kitchen_spinner:
                // The chosen name is compared with every kitchen. If two kitchens share a display
                // name, each match is handled in turn and the last one sets kitchenID.
                String item = parent.getItemAtPosition(position).toString();
                for (KitchenEntity kitchenEntity : listOfKitchen) {
                    if (kitchenEntity.displayName.equals(item)) {
                        // overallReview goes through Integer.valueOf, so the bar shows a
                        // whole-number rating; for example, "4" fills four stars.
                        overall_ratingBar.setRating(Integer.valueOf(kitchenEntity.overallReview));
                        counterReview_tv.setText(kitchenEntity.counterReview);
                        kitchenID = kitchenEntity.id;
                        // A promotion flag of "1" shows the kitchen's promo title and message in a
                        // dialog.
                        if (kitchenEntity.promoStatus.equalsIgnoreCase("1")) {
                            GeneralHelper.showMessageOKCancel(PlaceOrderActivity.this, kitchenEntity.promoTitle, kitchenEntity.promoMessage, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, "OK", null, "", false);
                        }
                        // Meals are requested only when availability is "1". Any other value opens
                        // Intro2KitchenActivity with the EAT_LATER extra and closes this screen.
                        if (kitchenEntity.kitchenAvailability.equalsIgnoreCase("1")) {
                            getListOfAvailableMeal(kitchenEntity.id);
                        } else {
                            Intent intent = new Intent(PlaceOrderActivity.this, Intro2KitchenActivity.class);
                            intent.putExtra("EAT_LATER", "EAT_LATER");
                            startActivity(intent);
                            finish();
                        }

                    }
                }
                break;
            case R.id.select_menu_spinner:
                // The menu spinner's item is cast straight to MealEntity, and its id becomes the
                // meal sent by the next add-to-cart.
                MealEntity mealEntity = (MealEntity) parent.getItemAtPosition(position);
                mealID = mealEntity.id;

                // Only URLs starting with "http" are loaded. Spaces are escaped on the entity
                // itself, so "rice bowl.jpg" becomes "rice%20bowl.jpg". Any other value shows the
                // menu_start placeholder.
                if (mealEntity.imageURL.startsWith("http")) {
                    mealEntity.imageURL = mealEntity.imageURL.replaceAll(" ", "%20");
                    Glide
                            .with(this)
                            .load(mealEntity.imageURL)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>(900, 900) {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                    bitmap = resource;
                                    meals_iv.setImageBitmap(resource);
                                }
                            });
                } else {
                    meals_iv.setImageResource(R.drawable.menu_start);
                }
                break;
            case R.id.select_quantity_spinner:
                // The quantity is kept as the item's text and sent as a string.
                quantity = parent.getItemAtPosition(position).toString();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * web service
     * Get list of available meal
     *
     * @param kitchenID id of the selected kitchen
     */
    private void getListOfAvailableMeal(String kitchenID) {
        //show progress dialog box
        pd.setMessage("Loading...");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCancelable(true);
        pd.show();

        ListOfMealWebService thread = new ListOfMealWebService();
        // This vCode is the MD5 of email, kitchen id and pickup time. The parameter shadows the
        // kitchenID field and is the id of the kitchen just checked for availability.
        String vCode = GeneralHelper.md5(sPref.getString(getString(R.string.customer_email), "") + kitchenID + global.getPickupDateTime());
        thread.execute(sPref.getString(getString(R.string.customer_email), ""), kitchenID, global.getPickupDateTime(), vCode);
        thread.delegate = this;
    }

    /**
     * Callback
     * listOfMeal Web Service
     *
     * @param listOfMealEntity entity
     */
    @Override
    public void onProcessFinish(ListOfMealEntity listOfMealEntity) {
        pd.dismiss();
        if (listOfMealEntity != null) {
            // A success with at least one meal fills the menu, shows the first meal's image and
            // sets mealID to its id. This lets add-to-cart work without touching the menu spinner.
            if (listOfMealEntity.status.equals("success") && !listOfMealEntity.mealEntityList.isEmpty()) {
                listOfMeal = listOfMealEntity.mealEntityList;

                setMealSpinner();
                if (listOfMeal.get(0).imageURL.startsWith("http")) {
                    listOfMeal.get(0).imageURL = listOfMeal.get(0).imageURL.replaceAll(" ", "%20");
                    Glide
                            .with(this)
                            .load(listOfMeal.get(0).imageURL)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>(900, 900) {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                    bitmap = resource;
                                    meals_iv.setImageBitmap(resource);
                                }
                            });
                } else {
                    meals_iv.setImageResource(R.drawable.menu_start);
                }
                mealID = listOfMeal.get(0).id;
            } else {
                try {
                    toast.cancel();
                    Toast.makeText(this, listOfMealEntity.reason, Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e) {
                    Toast.makeText(this, listOfMealEntity.reason, Toast.LENGTH_SHORT).show();
                }
                // On failure or an empty list, the menu is rebuilt from whatever list came back,
                // the placeholder is shown and mealID is cleared, so a meal from the previous
                // kitchen cannot be added.
                listOfMeal = listOfMealEntity.mealEntityList;
                setMealSpinner();
                meals_iv.setImageResource(R.drawable.menu_start);
                mealID = "";
            }

        } else {
            Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_LONG).show();
        }
    }

    private void setMealSpinner() {
        MealDetailsAdapter adapter = new MealDetailsAdapter(PlaceOrderActivity.this, listOfMeal);
        selectMenu_spinner.setAdapter(adapter);
    }


    /**
     * Callback
     * add to cart  web service
     */
    @Override
    public void onProcessFinish(Add2CartEntity add2CartEntity) {
        pd.dismiss();
        if (add2CartEntity != null) {
            if (add2CartEntity.status.equals("success")) {
                if (add2CartEntity.acceptance.equals("1")) {
                    // The new count is the badge text plus one; for example, "2" becomes 3. It is
                    // shown on the badge and stored as the global cart count that
                    // onShoppingCartClicked and onCreate read. This happens only when the status
                    // is success and acceptance is "1".
                    int count = Integer.valueOf(actionbarCounter_tv.getText().toString());
                    count++;
                    actionbarCounter_tv.setText("" + count);
                    global.setNumOfOrderInCart(count);

                    try {
                        toast.cancel();
                        Toast.makeText(this, "Added Successfully...", Toast.LENGTH_SHORT).show();
                    } catch (NullPointerException e) {
                        Toast.makeText(this, "Added Successfully...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        toast.cancel();
                        Toast.makeText(this, add2CartEntity.reason, Toast.LENGTH_LONG).show();
                    } catch (NullPointerException e) {
                        Toast.makeText(this, add2CartEntity.reason, Toast.LENGTH_LONG).show();
                    }
                }

            } else {
                // A non-success status shows the reason in a dialog instead of a toast.
                GeneralHelper.showMessageOKCancel(PlaceOrderActivity.this, "", add2CartEntity.reason, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, "OK", null, "", false);
            }
        } else {
            Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_LONG).show();
        }
    }

    private void onRatingBarClicked() {
        // Reviews open only after a kitchen has been matched. This screen is not finished, so back
        // returns here.
        if (!kitchenID.equalsIgnoreCase("")) {
            Intent intent = new Intent(PlaceOrderActivity.this, ReviewDetailsActivity.class);
            intent.putExtra("kitchen_id", kitchenID);
            startActivity(intent);
        }

    }

}
