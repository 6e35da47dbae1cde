/*
 * Runs the account activation step, where the user types a four-character code into four
 * single-character fields and the code is checked against the server. Focus moves from field to
 * field as each one fills, and filling the fourth field submits at once, just as the Next button
 * does. Submitting or resending shows a non-cancelable progress dialog, starts a web-service task
 * with this activity as its delegate, and the matching onProcessFinish overload closes the dialog
 * and handles the result. On success the activity stores the server's status and referral code,
 * starts push registration and moves to the profile screen.
 */
package com.welberio.roader.registration;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welberio.roader.R;
import com.welberio.roader.WebActivity;
import com.welberio.roader.entities.ActivationEntity;
import com.welberio.roader.entities.NormalResponseEntity;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.helpers.MyGlobal;
import com.welberio.roader.profileModule.ProfileActivity;
import com.welberio.roader.pushNotificationModule.RegistrationIntentService;

/**
 * Takes both task callbacks; the two onProcessFinish overloads are told apart only by their
 * parameter type.
 */
public class VerificationActivity extends AppCompatActivity implements View.OnClickListener, AsyncActivationWebService, AsyncResendActiveCodeWebService {

    TextView privacyTV, termsTV, customerNoTV, resendCodeTV;
    Button nextBtn, cancelBTN;
    SharedPreferences sPref;
    SharedPreferences.Editor edit;
    /**
     * Each field holds one character of the code, read in order first to fourth.
     */
    EditText firstCodeET, secondCodeET, thirdCodeET, fourthCodeET;
    /**
     * Shared by submit and resend, and dismissed only in the onProcessFinish callbacks, because
     * neither call lets the user cancel it.
     */
    ProgressDialog pd;

    MyGlobal global;

    /**
     * initViews must run before setListeners and setCustomerNo, since both use the fields it
     * fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        initViews();
        setListeners();
        setCustomerNo();
    }

    public void initViews()
    {
        customerNoTV = (TextView) findViewById(R.id.customer_no_tv);
        resendCodeTV = (TextView) findViewById(R.id.textViewResendCode);
        termsTV = (TextView) findViewById(R.id.textViewTerms2);
        privacyTV = (TextView) findViewById(R.id.textViewTerms4);

        firstCodeET = (EditText) findViewById(R.id.verifyFirstChar_et);
        secondCodeET = (EditText) findViewById(R.id.verifySecondChar_et);
        thirdCodeET = (EditText) findViewById(R.id.verifyThirdChar_et);
        fourthCodeET = (EditText) findViewById(R.id.verifyFourthChar_et);
        nextBtn = (Button) findViewById(R.id.buttonNext);
        cancelBTN = (Button) findViewById(R.id.buttonCancel);

        global = (MyGlobal) getApplicationContext();
        // The same preference file holds the customer phone and email read here and the status and
        // referral code written after activation.
        sPref     = getSharedPreferences("My_Prefs", MODE_PRIVATE);
        edit      = sPref.edit();

        pd = new ProgressDialog(this);
    }

    public void setListeners()
    {
        resendCodeTV.setOnClickListener(this);
        termsTV.setOnClickListener(this);
        privacyTV.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        cancelBTN.setOnClickListener(this);

        // Each watcher moves focus only when its field holds exactly one character; clearing a
        // field does not move focus back.
        firstCodeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (firstCodeET.getText().toString().length() == 1)
                    secondCodeET.requestFocus();
            }
        });
        secondCodeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (secondCodeET.getText().toString().length() == 1)
                    thirdCodeET.requestFocus();
            }
        });
        thirdCodeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (thirdCodeET.getText().toString().length() == 1)
                    fourthCodeET.requestFocus();
            }
        });
        // Unlike the other three, the last watcher submits the code as soon as its single
        // character is typed.
        fourthCodeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (fourthCodeET.getText().toString().length() == 1)
                    onActiveUserAccountClicked();
            }
        });
    }

    /**
     * The super call finishes this screen, then the registration screen is started in its place.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(VerificationActivity.this, RegisterActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The toolbar's up arrow takes the same path as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setCustomerNo()
    {
        // Shows an empty string if no phone number has been stored.
        customerNoTV.setText(sPref.getString(getString(R.string.customer_phone), ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonCancel:
                onBackPressed();
                break;
            case R.id.textViewTerms2:
                onTermsOfUseClicked();
                break;
            case R.id.textViewTerms4:
                onPrivacyPolicyClicked();
                break;
            case R.id.buttonNext:
                onActiveUserAccountClicked();
                break;
            case R.id.textViewResendCode:
                onResendCodeClicked();
                break;
        }
    }

    /**
     * Sends whatever the four fields hold at that moment, joined in order, without checking their
     * lengths.
     */
    public void onActiveUserAccountClicked()
    {
        pd.setMessage(getString(R.string.your_msg_has_been_sent));
        pd.setCancelable(false);
        pd.show();

        String email = sPref.getString(getString(R.string.customer_email),"");
        // For example, fields holding 4, 7, 1 and 9 give the code "4719".
        String activationCode = firstCodeET.getText().toString() + secondCodeET.getText().toString() + thirdCodeET.getText().toString() + fourthCodeET.getText().toString();

        ActivationWebService thread     = new ActivationWebService();
        // The check value is the MD5 of the email followed by the code, such as md5(email +
        // "4719"), passed to the task after the email and the code.
        String vCode = GeneralHelper.md5(email + activationCode);
        thread.delegate = VerificationActivity.this;
        thread.execute(email, activationCode, vCode);
    }

    public void onTermsOfUseClicked()
    {
        edit.putString("URL_TO_OPEN", "terms");
        // commit writes at once, so the value is stored before the web screen is started.
        edit.commit();

        Intent web = new Intent(VerificationActivity.this, WebActivity.class);
        startActivity(web);
    }

    public void onPrivacyPolicyClicked()
    {
        edit.putString("URL_TO_OPEN", "policy");
        edit.commit();

        Intent web = new Intent(VerificationActivity.this,WebActivity.class);
        startActivity(web);
    }

    public void onResendCodeClicked()
    {
        pd.setMessage(getString(R.string.your_msg_has_been_sent));
        pd.setCancelable(false);
        pd.show();

        String email = sPref.getString(getString(R.string.customer_email),"");
        ResendActivationCodeWebService thread     = new ResendActivationCodeWebService();
        // Unlike activation, the resend check value hashes only the email.
        String vCode = GeneralHelper.md5(email);
        thread.delegate = VerificationActivity.this;
        thread.execute(email, vCode);
    }

    /**
     * Activation result. A null entity gets a generic retry message, a status other than "success"
     * in any letter case shows the server's reason, and success stores the data.
     */
    @Override
    public void onProcessFinish(ActivationEntity activationEntity) {
        pd.dismiss();
        if(activationEntity != null)
        {
            if(activationEntity.status.equalsIgnoreCase("success"))
            {
                // The server's reason text is what gets saved as the customer status.
                edit.putString(getString(R.string.customer_status), activationEntity.reason);
                edit.putString(getString(R.string.customer_referral_code), activationEntity.referralCode);
                edit.commit();
                // Push registration is started before the profile screen opens and this activity
                // finishes.
                callGcmApi();
                callProfileActivity();
            }
            else
            {
                Log.d("Failed Activation", activationEntity.reason);
                Toast.makeText(VerificationActivity.this, activationEntity.reason, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(VerificationActivity.this, R.string.try_again, Toast.LENGTH_LONG).show();
        }
    }

    public void callProfileActivity()
    {
        Intent intent = new Intent(VerificationActivity.this, ProfileActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Resend result, using the same null, failure and success branches as activation, but nothing
     * is stored.
     */
    @Override
    public void onProcessFinish(NormalResponseEntity normalResponseEntity) {
        pd.dismiss();
        if(normalResponseEntity != null)
        {
            if(normalResponseEntity.status.equalsIgnoreCase("success"))
            {
                Toast.makeText(VerificationActivity.this, "Activation Code Send Successfully...", Toast.LENGTH_LONG).show();
            }
            else
            {
                Log.d("Failed ReSendActiveCode", normalResponseEntity.reason);
                Toast.makeText(VerificationActivity.this, normalResponseEntity.reason, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(VerificationActivity.this, R.string.try_again, Toast.LENGTH_LONG).show();
        }
    }

    public void callGcmApi()
    {
        // When the Play Services check fails, registration is skipped without telling the user.
        if (GeneralHelper.checkPlayServices(this)) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(VerificationActivity.this, RegistrationIntentService.class);
            startService(intent);
        }
    }

}
