/*
 * Shows a tutorial screen with the action bar hidden. The close label finishes the activity, and
 * the checkbox stores 1 when ticked or 0 when unticked under the hide_tutorial_status key in the
 * "My_Prefs" preferences.
 */
package com.welberio.roader.kitchenService;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.welberio.roader.R;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.helpers.MyGlobal;

public class Tutorial2RoaderKitchenActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{


    TextView close_tv;
    CheckBox donotShowAgain_cb;

    private Tracker mTracker;

    MyGlobal global;
    SharedPreferences sPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toturial2_roader_kitchen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().hide();

        initViews();
        setListeners();
    }

    private void initViews(){
        donotShowAgain_cb = (CheckBox)findViewById(R.id.donot_show_again_cb);
        close_tv = (TextView)findViewById(R.id.close_tv);
        global = (MyGlobal)getApplicationContext();
        sPref = getSharedPreferences("My_Prefs", MODE_PRIVATE);
        mTracker = global.getDefaultTracker();
        // The screen name is reported as soon as the tracker is taken from the global, once per
        // onCreate.
        GeneralHelper.sendScreenNameToAnalytics(mTracker, "Tutorial2RoaderKitchenActivity");
    }

    private void setListeners(){
        close_tv.setOnClickListener(this);
        donotShowAgain_cb.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_tv:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.donot_show_again_cb:
                if(isChecked){
                    // commit() writes synchronously, so the choice is saved even if the screen is
                    // closed right afterwards.
                    sPref.edit().putInt(getString(R.string.hide_tutorial_status), 1).commit();

                }
                else {
                    sPref.edit().putInt(getString(R.string.hide_tutorial_status), 0).commit();
                }

        }

    }
}
