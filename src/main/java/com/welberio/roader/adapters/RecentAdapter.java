/*
 * Feeds a ListView with recent searches, showing for each ListItem in the given list its address,
 * latitude and longitude. getView inflates recent_listitem only when no recycled row is passed in,
 * and keeps that row's three TextViews in a ViewHolder stored as the view's tag, so later calls
 * only rebind text.
 */
package com.welberio.roader.adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welberio.roader.R;
import com.welberio.roader.helpers.ListItem;

import java.util.ArrayList;

public class RecentAdapter extends BaseAdapter {
	public Activity mContext;
	LayoutInflater inflater;
	/**
	 * Holds the caller's list itself, so getCount and getView read it live and show changes after
	 * notifyDataSetChanged; every element must be a ListItem or getView throws ClassCastException.
	 */
	ArrayList<Object> recent;
	SharedPreferences sPref;
	String key;

	public RecentAdapter(Activity context, ArrayList<Object> recentItem) {

		this.mContext = context;
		recent = recentItem;
		inflater = (LayoutInflater) mContext
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		sPref = mContext.getSharedPreferences("My_Prefs", Activity.MODE_PRIVATE);
		key = sPref.getString("app_key", "");

	}

	@Override
	public int getCount() {
		return recent.size();
	}

	@Override
	public Object getItem(int position) {
		return recent.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder vHolder;
		// A null v means there is no recycled row to reuse, so a new one is built; otherwise the
		// holder is taken from the tag set below.
		if (v == null) {
			vHolder = new ViewHolder();
			v = inflater.inflate(R.layout.recent_listitem, null);
			vHolder.tvaddress = (TextView) v.findViewById(R.id.r_from);
			vHolder.tvlat = (TextView) v.findViewById(R.id.r_lat);
			vHolder.tvlong = (TextView) v.findViewById(R.id.r_long);
			v.setTag(vHolder);
		} else
			vHolder = (ViewHolder) v.getTag();

		ListItem hold = (ListItem) recent.get(position);

		vHolder.tvaddress.setText(hold.getSearchAddr());
		// Double.toString adds no fixed precision, so 3.1 shows as "3.1".
		vHolder.tvlat.setText(Double.toString(hold.getSearchLat()));
		vHolder.tvlong.setText(Double.toString(hold.getSearchLng()));
		return v;
	}

	public static class ViewHolder {
		TextView tvaddress;
		TextView tvlat;
		TextView tvlong;
	}

}
