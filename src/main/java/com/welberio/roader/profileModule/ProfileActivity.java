package com.welberio.roader.profileModule;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welberio.roader.MainActivity;
import com.welberio.roader.R;

/**
 * The customer's profile: name, e-mail and phone, the active and the past bookings (one fragment
 * each, their rows open the booking as BookingListAdapter does) and the way to edit the profile.
 * The home screen finishes when it opens this screen, so Back opens it again.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    TextView nameTV, emailTV, phoneTV;
    Button editProfileBtn;
    SharedPreferences sPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("PROFILE");

        initViews();
        setListeners();
        setBookingLists(savedInstanceState);
    }

    public void initViews() {
        nameTV = (TextView) findViewById(R.id.profile_name_tv);
        emailTV = (TextView) findViewById(R.id.profile_email_tv);
        phoneTV = (TextView) findViewById(R.id.profile_phone_tv);
        editProfileBtn = (Button) findViewById(R.id.edit_profile_btn);
        sPref = getSharedPreferences("My_Prefs", MODE_PRIVATE);

        nameTV.setText(sPref.getString(getString(R.string.customer_name), ""));
        emailTV.setText(sPref.getString(getString(R.string.customer_email), ""));
        phoneTV.setText(sPref.getString(getString(R.string.customer_phone), ""));
    }

    public void setListeners() {
        editProfileBtn.setOnClickListener(this);
    }

    public void setBookingLists(Bundle savedInstanceState) {
        // After a re-creation the fragment manager restores both fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.active_booking_container, new ActiveBookingFragment())
                    .add(R.id.history_booking_container, new HistoryBookingFragment())
                    .commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_profile_btn:
                // EditProfileActivity opens a new profile screen when it closes.
                Intent intent = new Intent(this, EditProfileActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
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
}
