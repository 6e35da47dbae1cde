/*
 * onCreate reads the string stored under R.string.gcm_msg in the "My_Prefs" preferences and shows
 * it. The message is read only once, so a push that arrives while the screen is open is not shown
 * until it is created again.
 */
package com.welberio.roader.pushNotificationModule;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.welberio.roader.R;

/**
 * Opened from the notification of a broadcast push message: shows the last message received,
 * which MyGcmListenerService stored under R.string.gcm_msg.
 */
public class BroadcastMsgActivity extends AppCompatActivity {

    TextView messageTV;
    SharedPreferences sPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_msg);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Roader");

        sPref = getSharedPreferences("My_Prefs", MODE_PRIVATE);
        messageTV = (TextView) findViewById(R.id.broadcast_msg_tv);
        // Each push overwrites the same key, so only the latest message is shown; the view stays
        // empty when none is stored.
        messageTV.setText(sPref.getString(getString(R.string.gcm_msg), ""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing returns to the screen below in the task, if any.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
