/*
 * onCreate binds the views, shows the stored referral code and starts GetMyPointWebService. The
 * reply comes back through onProcessFinish, which fills the earned and claimed amounts. It also
 * stores the earned amount in totalCommission, which the claim button forwards to ClaimActivity.
 */
package com.welberio.roader.profileModule;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welberio.roader.R;
import com.welberio.roader.entities.MyPointEntity;
import com.welberio.roader.helpers.GeneralHelper;

/**
 * Share to earn: the customer's referral code to share with friends, the commission earned
 * through it (from GetMyPointWebService) and the claim of that commission (ClaimActivity).
 */
public class ShareReferralActivity extends AppCompatActivity implements View.OnClickListener, AsyncGetMyPointWebService {

    TextView referralCodeTV, myPointTV, redeemPointTV;
    Button shareBtn, claimBtn;
    SharedPreferences sPref;
    /**
     * Remains 0 until a successful reply arrives, so a claim opened earlier, or after a failure,
     * receives 0.
     */
    double totalCommission = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_referral);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("SHARE & EARN");

        initViews();
        setListeners();
        getMyPoints();
    }

    public void initViews() {
        referralCodeTV = (TextView) findViewById(R.id.referral_code_tv);
        myPointTV = (TextView) findViewById(R.id.my_point_tv);
        redeemPointTV = (TextView) findViewById(R.id.redeem_point_tv);
        shareBtn = (Button) findViewById(R.id.share_btn);
        claimBtn = (Button) findViewById(R.id.claim_btn);
        sPref = getSharedPreferences("My_Prefs", MODE_PRIVATE);

        // Shows an empty code when none is stored; the share text then ends with an empty code.
        referralCodeTV.setText(sPref.getString(getString(R.string.customer_referral_code), ""));
    }

    public void setListeners() {
        shareBtn.setOnClickListener(this);
        claimBtn.setOnClickListener(this);
    }

    /**
     * Called once from onCreate, so the amounts are not refreshed after returning from
     * ClaimActivity.
     */
    public void getMyPoints() {
        // The customer is known to the server by the e-mail registered.
        String roaderId = sPref.getString(getString(R.string.customer_email), "");
        GetMyPointWebService thread = new GetMyPointWebService();
        thread.delegate = this;
        // The vcode is the MD5 of the e-mail alone. With no stored e-mail, both values are built
        // from an empty string.
        thread.execute(roaderId, GeneralHelper.md5(roaderId));
    }

    @Override
    public void onProcessFinish(MyPointEntity output) {
        if (output != null) {
            // The status comparison ignores case, so "SUCCESS" also counts.
            if (output.status.equalsIgnoreCase("success")) {
                // Only this branch updates totalCommission; the claimed amount is shown but not
                // kept.
                totalCommission = Double.valueOf(output.myPoints);
                myPointTV.setText("RM " + output.myPoints);
                redeemPointTV.setText("Claimed: RM " + output.redeemPoints);
            } else {
                Log.d("Failed get my point", output.reason);
                Toast.makeText(this, output.reason, Toast.LENGTH_LONG).show();
            }
        } else {
            // Null covers a network failure, a non-200 status and an unparsable reply alike.
            Toast.makeText(this, R.string.try_again, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_btn:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The text is read back from the view rather than from preferences; both hold the
                // same code, set in initViews.
                share.putExtra(Intent.EXTRA_TEXT, "Ride and eat with Roader! Register with my referral code "
                        + referralCodeTV.getText().toString());
                startActivity(Intent.createChooser(share, "Share via"));
                break;
            case R.id.claim_btn:
                Intent claim = new Intent(this, ClaimActivity.class);
                // Sent as a double extra, so ClaimActivity has to read it with getDoubleExtra.
                claim.putExtra("totalCommission", totalCommission);
                startActivity(claim);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes instead of opening a screen, so the user returns to whatever lies below
                // in the task.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
