/*
 * Splash screen that plays a staggered icon animation while it starts push registration and
 * fetches a popup promo. When the promo result arrives, its service statuses go into MyGlobal for
 * MainActivity to read, then MainActivity opens after SPLASH_TIME_OUT. If the promo status is "1",
 * a dialog shows first, and accepting it drops the delay to zero. The delay counts from when the
 * result arrives, not from onCreate.
 */
package com.welberio.roader;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.welberio.roader.entities.PopupPromoDetailsEntity;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.helpers.MyGlobal;
import com.welberio.roader.promoModule.AsyncPopupPromoWebService;
import com.welberio.roader.promoModule.PopupPromoWebService;
import com.welberio.roader.pushNotificationModule.RegistrationIntentService;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends AppCompatActivity implements AsyncPopupPromoWebService{

    /**
     * Static and not final: once a popup is accepted it stays 0 for any later splash in the same
     * process.
     */
    private static int SPLASH_TIME_OUT = 4000;
    private static int TIME_BETWEEN_ANIMATION = 1000;
    ImageView ride_iv, delivery_iv, on_demand_iv;
    Animation anim;
    MyGlobal global;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Crash reporting is started before the layout, so failures during setup are also
        // reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();

        initViews();
        applyAnimation();
        callGcmApi();
        callPopupPromoApi();
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void initViews()
    {
        ride_iv     = (ImageView)findViewById(R.id.roader_ride_iv);
        delivery_iv = (ImageView)findViewById(R.id.roader_delivery_iv);
        on_demand_iv = (ImageView)findViewById(R.id.roader_on_demand_iv);
        global = (MyGlobal)getApplicationContext();
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void applyAnimation(){

        // One animation object is shared by all three icons; each one is cleared before the next
        // starts.
        anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.splash_screen_animation);
        ride_iv.setVisibility(View.VISIBLE);
        ride_iv.startAnimation(anim);

        // Icons appear in sequence: ride at once, delivery after 1000 ms, on-demand after 2000 ms.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                ride_iv.clearAnimation();
                delivery_iv.setVisibility(View.VISIBLE);
                delivery_iv.startAnimation(anim);
            }
        }, TIME_BETWEEN_ANIMATION);

        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                delivery_iv.clearAnimation();
                on_demand_iv.setVisibility(View.VISIBLE);
                on_demand_iv.startAnimation(anim);
            }
        }, 2 * TIME_BETWEEN_ANIMATION);
    }

    //------------------------------------------------------------------------------------------------------------------------
    public void callPopupPromoApi(){
        PopupPromoWebService popupPromoApi = new PopupPromoWebService();
        popupPromoApi.execute();
        popupPromoApi.delegate = this;
    }

    //------------------------------------------------------------------------------------------------------------------------
    @Override
    public void processFinish(final PopupPromoDetailsEntity finalResult) {

        if(finalResult != null){

            // These three status strings set the icon opacity and service gating in
            // MainActivity.initViews.
            global.setRideStatus(finalResult.rideStatus);
            global.setDeliveryStatus(finalResult.deliveryStatus);
            global.setOnDemandStatus(finalResult.onDemandStatus);

            // Status "1" means a popup is shown, and MainActivity opens only after the user taps
            // OK.
            if(finalResult.status.equalsIgnoreCase("1"))
                GeneralHelper.showMessageOKCancel(SplashActivity.this, finalResult.title,
                        finalResult.message, new DialogInterface.OnClickListener() {
            @Override
                            public void onClick(DialogInterface dialog, final int which) {

                                dialog.dismiss();
                                // MainActivity opens immediately after the dialog instead of
                                // waiting the normal delay.
                                SPLASH_TIME_OUT = 0;
                                callMainActivity();
                            }
                        }, "OK", null, "", false);

            else{
                callMainActivity();
            }
        }else{
            // With no result the statuses in MyGlobal are left unchanged and the app still
            // continues.
            callMainActivity();
        }
    }

    //------------------------------------------------------------------------------------------------------------------------
    public void callGcmApi(){
        // Push registration service starts only when Play services are available.
        if (GeneralHelper.checkPlayServices(this))
        {
            Intent service = new Intent(this, RegistrationIntentService.class);
            startService(service);
        }
    }

    //------------------------------------------------------------------------------------------------------------------------
    public void callMainActivity(){
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(i);
                // Finishing the splash keeps the back button from returning to it.
                finish();
            }
        }, SPLASH_TIME_OUT);
    }
}
