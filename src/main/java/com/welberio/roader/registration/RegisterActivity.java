package com.welberio.roader.registration;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welberio.roader.MainActivity;
import com.welberio.roader.R;
import com.welberio.roader.WebActivity;
import com.welberio.roader.dialogs.SelectCountry;
import com.welberio.roader.entities.RegisterEntity;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.helpers.MyGlobal;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener, AsyncRegisterWebService {

    EditText nameET, emailET, phoneET, referralCodeET;
    EditText countryCodeET;
    TextView termsTV, privacyTV;
    Button nextBtn, cancelBTN;
    String cusName, email, phoneNumber, referralCode = "";

    SharedPreferences sPref;
    SharedPreferences.Editor edit;

    ProgressDialog pd;

    MyGlobal global;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        initViews();
        setViewsListeners();
    }

    /**
     * This method was created to initialize views in layout
     */
    public void initViews() {
        global = (MyGlobal) getApplicationContext();

        nameET = (EditText) findViewById(R.id.editTextName);
        emailET = (EditText) findViewById(R.id.editTextEmail);
        emailET.setText(GeneralHelper.getEmail(this));
        phoneET = (EditText) findViewById(R.id.editTextPhone);
        referralCodeET = (EditText) findViewById(R.id.editTextReferralCode);
        countryCodeET = (EditText) findViewById(R.id.editTextCountryCode);
        countryCodeET.setText("(" + GeneralHelper.GetCountryZipCode(this) + ")");
        termsTV = (TextView) findViewById(R.id.textViewTerms2);
        privacyTV = (TextView) findViewById(R.id.textViewTerms4);
        nextBtn = (Button) findViewById(R.id.buttonNext);
        cancelBTN = (Button) findViewById(R.id.buttonCancel);
        sPref = getSharedPreferences("My_Prefs", MODE_PRIVATE);
        edit = sPref.edit();

        pd = new ProgressDialog(this);
    }

    public void setViewsListeners() {
        termsTV.setOnClickListener(this);
        privacyTV.setOnClickListener(this);
        countryCodeET.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        cancelBTN.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.textViewTerms2:
                onTermsOfUseClicked();
                break;
            case R.id.textViewTerms4:
                onPrivacyPolicyClicked();
                break;
            case R.id.editTextCountryCode:
                onCountryCodeETClicked();
                break;
            case R.id.buttonNext:
                onNextButtonClicked();
                break;
            case R.id.buttonCancel:
                onCancelButtonClicked();
                break;
        }
    }

    /**
     * This method will handle clicks on the "Country Code EditText"
     * This method is called from "onClick" method.
     * This method will open a dialog that displays the list of the available counties with
     * its country codes
     */
    public void onCountryCodeETClicked() {
        FragmentManager fm = getSupportFragmentManager();
        SelectCountry SelectCountryDialog = SelectCountry.newInstance("Country List");
        SelectCountryDialog.show(fm, "countrySelect");
    }

    /**
     * This method will handle clicks on the "Next Button"
     * This method is called from "onClick" method.
     * This method will validate all the user inputs then it will send it to the server or
     * it will display an informative message toasts
     */
    public void onNextButtonClicked() {
        cusName = nameET.getText().toString().trim();
        email = emailET.getText().toString().trim();
        phoneNumber = phoneET.getText().toString();
        String countryCode = countryCodeET.getText().toString();

        if (phoneNumber.startsWith("0"))
            phoneNumber = phoneNumber.substring(1);

        // checked before the country code prefix makes the number non-empty
        boolean phoneMissing = phoneNumber.isEmpty();

        referralCode = referralCodeET.getText().toString().trim();

        countryCode = countryCode.replace("(", "").replace(")", "");
        phoneNumber = "+" + countryCode + phoneNumber;

        if (cusName.isEmpty() || email.isEmpty() || phoneMissing) {
            Toast.makeText(RegisterActivity.this, R.string.fill_in_all_inputs, Toast.LENGTH_SHORT).show();
        } else {

            pd.setMessage(getString(R.string.your_msg_has_been_sent));
            pd.setCancelable(false);
            pd.show();

            String imei = global.getPhoneImei();
            RegisterWebService thread = new RegisterWebService();
            String vcode = GeneralHelper.md5(cusName + phoneNumber + email + imei + referralCode);

            thread.delegate = this;

            thread.execute(cusName, phoneNumber, email, imei, referralCode, vcode);
        }
    }

    /**
     * This method was used in order to display the selected country code from the dialog
     * This method is called from "SelectCountry.java"
     * This method will display the user selected country code on the EditText"
     *
     * @param selectedValue the country code value the user chose
     */
    public void onUserSelectValue(String selectedValue) {
        countryCodeET.setText(selectedValue);
    }

    /**
     * This method will handle clicks on the cancel button
     * it will redirect the user to the Main Page Activity
     * This method is called from "onClick" method.
     */
    public void onCancelButtonClicked() {
        onBackPressed();
    }

    /**
     * This method was created in order to redirect to Verification Page
     */
    public void callVerifyActivity() {
        Intent intent = new Intent(RegisterActivity.this, VerificationActivity.class);
        startActivity(intent);
    }

    /**
     * A method to display the results from the server
     */
    @Override
    public void onProcessFinish(RegisterEntity result) {
        pd.dismiss();
        onGetRegisterResponse(result);
    }

    public void onGetRegisterResponse(RegisterEntity result) {
        if (result != null) {
            if (result.status.equals("success")) {
                edit.putString(getString(R.string.phone_imei), result.phoneImei);
                edit.putString(getString(R.string.customer_name), cusName);
                edit.putString(getString(R.string.customer_email), email);
                edit.putString(getString(R.string.customer_phone), phoneNumber);
                edit.putString(getString(R.string.customer_status), result.cusStatus);
                edit.putString(getString(R.string.introducer_referral_code), referralCode);
                edit.commit();

                callVerifyActivity();
            } else {
                Log.d("Failed Registration", result.reason);
                Toast.makeText(this, result.reason, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(RegisterActivity.this, R.string.try_again, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When the user clicked this text view it will display the terms of the application
     * in a web view
     */
    public void onTermsOfUseClicked() {
        edit.putString("URL_TO_OPEN", "terms");
        edit.commit();
        Intent web = new Intent(RegisterActivity.this, WebActivity.class);
        startActivity(web);
    }

    /**
     * When the user clicked this text view it will display the Privacy Policy of the application
     * in a web view
     */
    public void onPrivacyPolicyClicked() {
        edit.putString("URL_TO_OPEN", "policy");
        edit.commit();
        Intent web = new Intent(RegisterActivity.this, WebActivity.class);
        startActivity(web);
    }
}
