/*
 * Adapts a list of ListItem search results to rows of search_listitem, showing each result's
 * address, latitude and longitude. Rows are recycled: a ViewHolder cached in the view tag keeps
 * the three TextViews, so inflating happens only when no old row is passed in.
 */
package com.welberio.roader.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welberio.roader.R;
import com.welberio.roader.helpers.ListItem;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {
	public Activity mContext;
	LayoutInflater inflater;
	ArrayList<Object> address;

	public SearchAdapter(Activity context, ArrayList<Object> addressItem) {
		this.mContext = context;
		// Holds the caller's list itself, not a copy; edits to it show up after
		// notifyDataSetChanged.
		address = addressItem;
		inflater = (LayoutInflater) mContext
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return address.size();
	}

	@Override
	public Object getItem(int position) {
		return address.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	TextView tvFrom, tvDest;

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder vHolder;
		// No recycled row, so inflate one and cache its views; a reused row already carries its
		// holder as the tag.
		if (v == null) {
			vHolder = new ViewHolder();
			v = inflater.inflate(R.layout.search_listitem, null);
			vHolder.tvAddress = (TextView) v.findViewById(R.id.s_from);
			vHolder.tvLat = (TextView) v.findViewById(R.id.s_lat);
			vHolder.tvLong = (TextView) v.findViewById(R.id.s_lng);
			v.setTag(vHolder);
		} else
			vHolder = (ViewHolder) v.getTag();

		// Every element must be a ListItem, or this cast throws ClassCastException.
		ListItem hold = (ListItem) address.get(position);

		vHolder.tvAddress.setText(hold.getSearchAddr());
		vHolder.tvLat.setText(Double.toString(hold.getSearchLat()));
		vHolder.tvLong.setText(Double.toString(hold.getSearchLng()));
		return v;
	}

	public static class ViewHolder {
		TextView tvAddress;
		TextView tvLat;
		TextView tvLong;

	}

}
