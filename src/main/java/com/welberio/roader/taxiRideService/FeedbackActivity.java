/*
 * Collects yes/no answers to two feedback questions after a ride. It sends them, along with the
 * trimmed question texts and the booking reference, through FeedbackWebService, then returns to
 * MainActivity whatever the outcome. Two share buttons send a fixed text message to one specific
 * app package each, and show a toast if that app is absent. The booking reference is read from the
 * shared MyGlobal object.
 */
package com.welberio.roader.taxiRideService;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.welberio.roader.MainActivity;
import com.welberio.roader.R;
import com.welberio.roader.entities.NormalResponseEntity;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.helpers.MyGlobal;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener, AsyncFeedbackWebService {

    TextView feedbackQuestion1_tv;
    TextView feedbackQuestion2_tv;
    RadioButton feedbackQuestion1_no_rb;
    RadioButton feedbackQuestion1_yes_rb;
    RadioButton feedbackQuestion2_no_rb;
    RadioButton feedbackQuestion2_yes_rb;
    Button shareOnFacebook_btn;
    Button shareOnTwitter_btn;
    Button submit_btn;

    MyGlobal global;
    //Google analytics
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
        setListeners();

        //send analytics screen name
        GeneralHelper.sendScreenNameToAnalytics(mTracker, "FeedbackActivity");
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

                // Up only finishes this screen. DriverDetailsActivity already finished itself when
                // opening this one, so whatever remains below in the back stack is shown.
                finish();

                break;

        }

        return super.onOptionsItemSelected(item);
    }

    public void initViews(){

        //init widgets
        feedbackQuestion1_tv = (TextView) findViewById(R.id.feedback_q1_tv);
        feedbackQuestion2_tv = (TextView) findViewById(R.id.feedback_q2_tv);

        feedbackQuestion1_no_rb = (RadioButton) findViewById(R.id.feedback_q1_no_rb);
        feedbackQuestion1_yes_rb = (RadioButton) findViewById(R.id.feedback_q1_yes_rb);
        feedbackQuestion2_no_rb = (RadioButton) findViewById(R.id.feedback_q2_no_rb);
        feedbackQuestion2_yes_rb = (RadioButton) findViewById(R.id.feedback_q2_yes_rb);

        shareOnFacebook_btn = (Button) findViewById(R.id.share_on_facebook_btn);
        shareOnTwitter_btn = (Button) findViewById(R.id.share_on_twitter_btn);
        submit_btn = (Button) findViewById(R.id.submit_btn);

        // The application object must be a MyGlobal for this cast to succeed.
        global = (MyGlobal) getApplicationContext();

        //init google analytics
        mTracker = global.getDefaultTracker();
    }

    public void setListeners(){

        shareOnFacebook_btn.setOnClickListener(this);
        shareOnTwitter_btn.setOnClickListener(this);
        submit_btn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.share_on_facebook_btn:
                onShareOnFacebookClicked();
            break;

            case R.id.share_on_twitter_btn:
                onShareOnTwitterClicked();
            break;

            case R.id.submit_btn:
                onSubmitClicked();
            break;

        }

    }

    /**
     * setPackage limits the ACTION_SEND intent to a single app, with no chooser. If that package
     * is not installed, startActivity throws ActivityNotFoundException, which is turned into a
     * toast.
     */
    public void onShareOnFacebookClicked(){

        Intent sendIntent = new Intent();
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.facebook.orca");
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Choose Roader and grab a taxi. Download from https://play.google.com/store/apps/details?id=com.welberio.roader");
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Sorry you should install Facebook app first...", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Same flow as the other share button, but aimed at a different package and with its own
     * toast.
     */
    public void onShareOnTwitterClicked(){

        Intent sendIntent = new Intent();
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.twitter.android");
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Choose Roader and grab a taxi. Download from https://play.google.com/store/apps/details?id=com.welberio.roader");
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Sorry you should install Twitter app first...", Toast.LENGTH_LONG).show();
        }

    }

    public void onSubmitClicked(){

        String answerQ1;
        // Only a checked YES button counts as "YES", so leaving both buttons of a question
        // unchecked is sent as "NO".
        if (feedbackQuestion1_yes_rb.isChecked()){
          answerQ1 = "YES";
        }else{
          answerQ1 = "NO";
        }
        String answerQ2;
        if (feedbackQuestion2_yes_rb.isChecked()){
            answerQ2 = "YES";
        }else{
            answerQ2 = "NO";
        }

        // The code is built from the booking reference, question 1 text, answer 1, question 2 text
        // and answer 2, joined with no separators. For example, answers YES then NO contribute
        // "YES" and "NO" in that order. The same trimmed texts are passed to the task, so the code
        // matches what is sent.
        String vCode = GeneralHelper.md5(global.getBookingRef() + feedbackQuestion1_tv.getText().toString().trim() + answerQ1 + feedbackQuestion2_tv.getText().toString().trim() + answerQ2);
        FeedbackWebService thread = new FeedbackWebService();
        // The argument order must match the indices FeedbackWebService reads: reference, question
        // 1, answer 1, question 2, answer 2, code.
        thread.execute(global.getBookingRef(), feedbackQuestion1_tv.getText().toString().trim(), answerQ1, feedbackQuestion2_tv.getText().toString().trim(), answerQ2, vCode);
        thread.delegate = this;

    }

    /**
     * Each outcome shows a toast and then always opens MainActivity and finishes. A failed
     * submission is therefore not retried from this screen.
     */
    @Override
    public void onProcessFinish(NormalResponseEntity normalResponseEntity) {

        if (normalResponseEntity != null) {

            if (normalResponseEntity.status.equalsIgnoreCase("success")) {

                Toast.makeText(this, "Your feedback sent successfully...", Toast.LENGTH_LONG).show();

            }else{
                Log.d("Failed send new booking", normalResponseEntity.reason);
                Toast.makeText(this, normalResponseEntity.reason, Toast.LENGTH_LONG).show();
            }

        }else{

            Toast.makeText(this, R.string.try_again, Toast.LENGTH_LONG).show();

        }

        // back to MainActivity
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

}
