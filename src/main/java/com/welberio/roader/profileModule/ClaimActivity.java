/*
 * Collects bank details for paying out a commission amount passed in through the launching intent.
 * The name and bank fields are forced to upper case. The account field is reformatted as the user
 * types into groups of four digits separated by spaces. On submit, validate checks the three
 * fields and fills the name, account and bank fields. A SendEarnEmailWebService request is started
 * with them and the screen closes at once, without waiting for any reply.
 */
package com.welberio.roader.profileModule;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welberio.roader.R;

public class ClaimActivity extends Activity {
	private String account;
	private EditText edtName;
	private EditText edtAccount;
	private EditText edtBankName;
	private TextView tvRM;
	private  Double amountClaim;
	private SharedPreferences sPref;

	private String name;
	private String bank;

	private  AppCompatButton btnSubmit;

	private static final String TAG = "Claim Activity";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_claim);




		edtName = (EditText) findViewById(R.id.edtName);
		edtAccount = (EditText) findViewById(R.id.edtAccount);
		edtBankName = (EditText) findViewById(R.id.edtBankName);
		tvRM = (TextView) findViewById(R.id.tvRM);

		btnSubmit = (AppCompatButton) findViewById(R.id.btnSubmit);

		// The amount falls back to 0 when the extra is missing.
		amountClaim = getIntent().getDoubleExtra("totalCommission", 0);

		// The amount is shown through Double's string form, so 12 appears as "RM 12.0" and 12.5 as
		// "RM 12.5".
		tvRM.setText("RM "+ amountClaim);

		sPref = getSharedPreferences("My_Prefs", Context.MODE_PRIVATE);


//to set Uppercase
		edtName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		edtBankName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });


		// Changing the Editable inside afterTextChanged calls this watcher again recursively, so
		// each pass must leave already-formatted text unchanged.
		edtAccount.addTextChangedListener(new TextWatcher() {

			private static final char space = ' ';

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// A space is kept only at indexes 4, 9, 14 and so on, and never as the last
				// character. For "1234 " the space at index 4 has i+1 equal to 5, which is also
				// the length, so it is removed.
				for (int i = 0; i < s.length(); i++) {

					//Space handling
					if (space == s.charAt(i) &&  ( (i+1)%5 !=0 || ((i+1)==s.length() )) )  {
						// remove a space that is not at a group separator position or is the last character
						s.delete(i,i+1);
						// check the same position again after the deletion
						i--;

					}

				}

				// Every fifth position gets a space pushed in front of a digit found there. Typing
				// "12345" has '5' at index 4 and becomes "1234 5"; the next check at index 9 is
				// past the end.
				for (int i = 4; i < s.length(); i=i+5) {

					final char c = s.charAt(i);

					if ("0123456789".indexOf(c) >=0)  {
						// Insert space
						s.insert(i," ");
					}

				}

			}
		});


		btnSubmit.setOnClickListener(new AppCompatButton.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(validate()) {
					SendEarnEmailWebService thread = new SendEarnEmailWebService();
					// The amount is read again from the intent and sent as text. No delegate is
					// attached, so the toast and finish below run as soon as the request starts,
					// whatever its outcome.
					thread.execute(bank, name,account,String.valueOf(getIntent().getDoubleExtra("totalCommission", 60)),"module_redeempoint.php",  sPref.getString(getString(R.string.customer_email), ""));

					Toast.makeText(ClaimActivity.this, "Your request is submitted. We will contact you shortly...", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});

	}

	/**
	 * Only the first failing field is reported, because the checks are chained with else-if. A
	 * false result also means the name, account and bank fields may hold partly checked input.
	 */
	private Boolean validate(){

		Boolean valid = true;
		name = edtName.getText().toString();
		account = edtAccount.getText().toString();
		bank = edtBankName.getText().toString();

		if(name.isEmpty() || name.length() < 3){

			ErrDialog("Account Holder Name", "At least 3 characters", "Ok");

            valid = false;
        }
		else if(account.isEmpty() || account.length() != 19){
			ErrDialog("Account Number","Do not leave empty" ,"Ok");
			valid = false;
		}

		else if(bank.isEmpty()){
			ErrDialog("Bank Name","Do not leave empty" ,"Ok");
			valid = false;
		}
		return valid;
	}

	private void ErrDialog(String title, String msg, String btn1){
		android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle );
		builder1.setTitle(title);
		builder1.setMessage(msg);


		// The button's handler is empty, so pressing it only closes the dialog.
		builder1.setPositiveButton(
				btn1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		builder1.setCancelable(true);

		android.support.v7.app.AlertDialog alert11 = builder1.create();

        alert11.show();

	}
}
