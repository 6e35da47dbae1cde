package com.welberio.roader.registration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welberio.roader.R;
import com.welberio.roader.helpers.GeneralHelper;

/**
 * Rows of the country picker: each entry of R.array.CountryCodes ("dialcode,ISO") shows the
 * country's name and its dialling code in brackets, "(60)", the form the code fields hold.
 */
public class CountriesListAdapter extends ArrayAdapter<String> {

    public CountriesListAdapter(Context context, String[] countries) {
        super(context, R.layout.countries_list_item, countries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.countries_list_item, parent, false);
        }
        String[] parts = getItem(position).split(",");
        ((TextView) row.findViewById(R.id.txtViewCountryName)).setText(GeneralHelper.GetCountryFullName(parts[1]));
        ((TextView) row.findViewById(R.id.txtViewCountryCode)).setText("(" + parts[0] + ")");
        return row;
    }
}
