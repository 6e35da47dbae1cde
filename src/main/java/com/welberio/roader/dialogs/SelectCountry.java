/*
 * Shows a searchable country-code list in an AlertDialog and hands the picked code back to the
 * activity that opened it. newInstance stores the title in the arguments, and onCreateDialog reads
 * it, inflates the layout, then calls initViews to build the list view, adapter and search box
 * before wiring listeners. Each edit of the search box calls filter, which swaps in a new adapter
 * holding only the matching entries.
 */
package com.welberio.roader.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welberio.roader.R;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.profileModule.EditProfileActivity;
import com.welberio.roader.registration.CountriesListAdapter;
import com.welberio.roader.registration.RegisterActivity;

import java.util.ArrayList;

public class SelectCountry extends DialogFragment {

	ListView lv;
	CountriesListAdapter adapter		= null;
    String[] 				countryList;

    EditText 			et;
	View 				v;

	Context 			context;

	LayoutInflater 		inflater;

	public SelectCountry() {
		//empty
	}

	/**
	 * The title goes into the arguments Bundle rather than a field, so onCreateDialog can read it
	 * again when the fragment is recreated.
	 */
	public static SelectCountry newInstance(String title) {
		SelectCountry frag = new SelectCountry();
		Bundle args = new Bundle();
		args.putString("title", title);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("title");
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
		inflater = getActivity().getLayoutInflater();

		v =  inflater.inflate(R.layout.dialog_fragment_country, null);
		alertDialogBuilder.setView(v);
		alertDialogBuilder.setTitle(title);

		// Must run before the next lines, since it creates lv, adapter and et; calling setAdapter
		// first would hit a null lv.
		initViews();
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The code is read from the clicked row's TextView, not from the array, so it
				// matches whatever the current filtered adapter shows.
				TextView countryCode = (TextView) view.findViewById(R.id.txtViewCountryCode);

				// The selected code goes to the screen that opened the dialog.
				if (getActivity() instanceof RegisterActivity) {
					((RegisterActivity) getActivity()).onUserSelectValue(countryCode.getText().toString());
				} else {
					((EditProfileActivity) getActivity()).onUserSelectValue(countryCode.getText().toString());
				}

				getDialog().dismiss();
			}
		});

		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Filters once per edit with the whole current text; clearing the box passes "",
				// which every name starts with, so the full list comes back.
				filter(s.toString());
			}
		});

		return alertDialogBuilder.create();
	}

	public void initViews() {
		context 		= getActivity();

		// Each entry must contain a comma, since filter reads the part after the first comma.
		countryList 	= context.getResources().getStringArray(R.array.CountryCodes);
		lv 				= (ListView) v.findViewById(R.id.listView);
		adapter 		= new CountriesListAdapter(context, countryList);

		et 				= (EditText) v.findViewById(R.id.editTextSearch);
	}

	public void filter(String charText) {
		// Uppercasing both sides makes the prefix match case-insensitive.
		charText = charText.toUpperCase();

		ArrayList<String> filteredList = new ArrayList<>();

		String tempCountry = "";
		for (String country : countryList) {
			// For an entry "a,b" only "b" is looked up; an entry with no comma throws
			// ArrayIndexOutOfBoundsException.
			tempCountry = country.split(",")[1];
			if (GeneralHelper.GetCountryFullName(tempCountry).toUpperCase().startsWith(charText)) {
				filteredList.add(country);
			}
		}

		String[] filteredArray = new String[filteredList.size()];
		filteredArray = filteredList.toArray(filteredArray);

		// A new adapter replaces the old one on each call, so countryList stays the full source
		// and later, shorter queries still search every entry.
		adapter = new CountriesListAdapter(context, filteredArray);
		lv.setAdapter(adapter);
	}
}
