/*
 * Adapts a list of CountryModel to list rows and filters it. It keeps the full list and a shown
 * subset: the filter always searches the full list, and only the shown list drives the count,
 * items and rows.
 */
package com.welrenex.molpaysdk.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welrenex.molpaysdk.AndroidUtilities;
import com.welrenex.molpaysdk.model.CountryModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of country names; the filter keeps the countries whose name or code contains the text.
 */
public class CountryListAdapter extends BaseAdapter implements Filterable {

    private List<CountryModel> countries;
    private List<CountryModel> shown;

    public CountryListAdapter(List<CountryModel> countries) {
        setCountryList(countries);
    }

    /**
     * Replacing the list also clears any active filter, because the shown list is reset to the new
     * full one.
     */
    public void setCountryList(List<CountryModel> countries) {
        this.countries = countries;
        this.shown = countries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public CountryModel getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the shown list, so they change whenever the filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are always TextViews built below, so the cast holds; only new rows get
        // their size and padding set.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(parent.getContext());
            row.setTextSize(18);
            row.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
        }
        row.setText(getItem(position).getCountryName());
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null or empty constraint becomes "", which every name contains, so all
                // countries come back. Matching is lower-cased: "my" keeps the country coded "MY"
                // and any name containing "my".
                String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                List<CountryModel> matches = new ArrayList<>();
                // Filter runs this method on a worker thread and publishResults on the UI thread,
                // so shown is only swapped on the UI thread.
                for (CountryModel country : countries) {
                    if (country.getCountryName().toLowerCase(Locale.ROOT).contains(text)
                            || country.getCountryCode().toLowerCase(Locale.ROOT).contains(text)) {
                        matches.add(country);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shown = (List<CountryModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
