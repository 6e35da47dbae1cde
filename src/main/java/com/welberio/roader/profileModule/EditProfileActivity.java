/*
 * Lets the customer edit the name, phone number and referral code stored in the "My_Prefs"
 * preferences; the email is shown but locked. setOldData splits the stored phone into a
 * country-code field and a local number. onSaveClicked joins them back into "+code+number", hashes
 * the phone, email and name into a verification code, and starts an EditProfileWebService request.
 * onProcessFinish writes the saved values to the preferences only when the server reports success,
 * then returns to ProfileActivity. The phoneNumber field carries the composed number from the save
 * step to that callback.
 */
package com.welberio.roader.profileModule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.welberio.roader.dialogs.SelectCountry;
import com.welberio.roader.entities.NormalResponseEntity;
import com.welberio.roader.helpers.GeneralHelper;

public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener, AsyncEditProfileWebService {
    EditText nameET, emailET, phoneET, referralCodeET;
    ProgressDialog pd;
    EditText countryCodeET;
    TextView removeAccount_tv;
    Button save_btn;
    SharedPreferences sPre;
    /**
     * Set by onSaveClicked and read by onProcessFinish, so the stored phone is exactly the number
     * that was sent.
     */
    String phoneNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        Toolbar toolbar =  (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        setListeners();
        setOldData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here; the Home/Up button goes back.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * super finishes this screen; ProfileActivity is then started explicitly. The Up button and a
     * successful save both come through here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(this, ProfileActivity.class);
        startActivity(intent);
        finish();
    }

    public void initViews(){
        // Initialize views
        nameET = (EditText) findViewById(R.id.editTextName);
        emailET = (EditText) findViewById(R.id.editTextEmail);
        // The email is locked because it is sent as the account's key and is part of the
        // verification hash.
        emailET.setEnabled(false);
        phoneET = (EditText) findViewById(R.id.editTextPhone);

        referralCodeET = (EditText) findViewById(R.id.editTextReferralCode);
        countryCodeET = (EditText) findViewById(R.id.editTextCountryCode);
        // This is only a default from the device; setOldData replaces it when a stored phone
        // matches a known code.
        countryCodeET.setText("("+GeneralHelper.GetCountryZipCode(this)+")");
        removeAccount_tv = (TextView) findViewById(R.id.remove_account_tv);
        save_btn = (Button) findViewById(R.id.buttonSave);
        sPre = getSharedPreferences("My_Prefs", Context.MODE_PRIVATE);
        pd = new ProgressDialog(this);
    }

    public void setListeners(){
        removeAccount_tv.setOnClickListener(this);
        save_btn.setOnClickListener(this);
        countryCodeET.setOnClickListener(this);
    }

    public void setOldData(){
        nameET.setText(sPre.getString(getString(R.string.customer_name), ""));
        // The stored phone is "+", its country code and the number: the code goes to its own field.
        String phone = sPre.getString(getString(R.string.customer_phone), "");
        // With no matching code the number is shown with every "+" removed, and the device default
        // code stays.
        phoneET.setText(phone.replace("+", ""));
        // Each array entry's country code is the text before its first comma. A stored
        // "+60123456789" with code "60" gives "(60)" and "123456789". If several codes are
        // prefixes of the number, the last one in array order wins.
        for (String entry : getResources().getStringArray(R.array.CountryCodes)) {
            String code = entry.split(",")[0];
            if (phone.startsWith("+" + code)) {
                countryCodeET.setText("(" + code + ")");
                phoneET.setText(phone.substring(code.length() + 1));
            }
        }
        emailET.setText(sPre.getString(getString(R.string.customer_email), ""));
        referralCodeET.setText(sPre.getString(getString(R.string.introducer_referral_code), ""));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.editTextCountryCode:
                onCountryCodeETClicked();
                break;
            case R.id.remove_account_tv:
                onRemoveAccountClicked();
                break;
            case R.id.buttonSave:
                onSaveClicked();
                break;
            default:
                break;
        }
    }
    public void onRemoveAccountClicked(){

        // YES clears the whole preference file, not only the profile keys, with a synchronous
        // commit before moving to MainActivity. NO just dismisses the dialog.
        GeneralHelper.showMessageOKCancel(this, "", "Are you sure that you want to remove your account?",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface indialog, int which) {
                // Clear the locally stored account data
                sPre.edit().clear().commit();
                Intent intent = new Intent(EditProfileActivity.this, MainActivity.class);
                startActivity(intent);
                finish();

            }

        },"YES",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface indialog, int which) {
                indialog.dismiss();

            }
        },"NO",false);
    }
    public void onSaveClicked(){
        pd.setMessage(getString(R.string.your_msg_has_been_sent));
        // The dialog cannot be cancelled, so the screen stays blocked until onProcessFinish
        // dismisses it.
        pd.setCancelable(false);
        pd.show();
        phoneNumber = phoneET.getText().toString();
        String countryCode = countryCodeET.getText().toString();
        // One leading zero is dropped, so "0123456789" with "(60)" becomes "+60123456789".
        if(phoneNumber.startsWith("0"))
            phoneNumber = phoneNumber.substring(1);

        countryCode = countryCode.replace("(", "").replace(")", "");
        phoneNumber = "+"+countryCode+phoneNumber;
        // The hash input is the composed phone, the trimmed email and the trimmed name joined
        // together in that order.
        String vCode = GeneralHelper.md5(phoneNumber+emailET.getText().toString().trim()+nameET.getText().toString().trim());

        EditProfileWebService thread = new EditProfileWebService();
        // The argument order must match the indexes EditProfileWebService reads: email, name,
        // phone, referral code, vcode.
        thread.execute(emailET.getText().toString().trim(),
                nameET.getText().toString().trim(),
                phoneNumber,
                referralCodeET.getText().toString().trim(),
                vCode
        );
        thread.delegate=this;
    }

    public void onCountryCodeETClicked(){
        FragmentManager fm = getSupportFragmentManager();
        SelectCountry df = SelectCountry.newInstance("Country List");
        df.show(fm, "countrySelect");
    }

    public void onUserSelectValue(String selectedValue) {
        // The text is stored as given; onSaveClicked strips '(' and ')' later, so the value works
        // with or without them.
        countryCodeET.setText(selectedValue);
    }

    @Override
    public void onProcessFinish(NormalResponseEntity output) {
        pd.dismiss();
        if(output!=null){
            // Each key is written with its own commit. The phone written is the composed
            // phoneNumber, not the text in the field.
            if(output.status.equals("success")){
                sPre.edit().putString(getString(R.string.customer_name), nameET.getText().toString().trim()).commit();
                sPre.edit().putString(getString(R.string.customer_email), emailET.getText().toString().trim()).commit();
                sPre.edit().putString(getString(R.string.customer_phone), phoneNumber).commit();
                sPre.edit().putString(getString(R.string.introducer_referral_code), referralCodeET.getText().toString().trim()).commit();

                Toast.makeText(this, "Successfully Edit...", Toast.LENGTH_LONG).show();
                onBackPressed();
            }else{
                // Something wrong with web service
                Log.d("Failed Registration", output.reason);
                // On failure the server's reason is shown as is, and nothing is written to the
                // preferences.
                Toast.makeText(this, output.reason, Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(this, R.string.try_again,Toast.LENGTH_LONG).show();
        }
    }


}
