package com.welberio.roader.kitchenService;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welberio.roader.R;

/**
 * Meal slot screen: hosts the lunch, dinner and iftar pages (FragmentIntro1-3). Tapping one sets
 * the kitchen order type and opens PlaceOrderActivity.
 */
public class TakeYourPickActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_your_pick);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.lunch_container, new FragmentIntro1())
                    .add(R.id.dinner_container, new FragmentIntro2())
                    .add(R.id.iftar_container, new FragmentIntro3())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, Intro2KitchenActivity.class);
        startActivity(intent);
        finish();
    }
}
