/*
 * Hosts the order broadcasting screen. It inflates the screen's layout and installs that layout's
 * toolbar as the support action bar.
 */
package com.welberio.roader.taxiRideService;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.welberio.roader.R;

public class BroadcastingOrderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadasting_order);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
}
