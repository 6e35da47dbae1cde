/*
 * Lets the user pick a pickup or destination address and returns it to the launching activity as a
 * result. On start, the mode read from the shared MyGlobal application object decides what fills
 * the ListView first: famous addresses from one web-service task, or addresses near the stored
 * pickup point from another, each reporting back through one of the two onProcessFinish overloads.
 * A keyword search from the keyboard or the search image runs the inner checkLocation task, which
 * fills the addressItem list shown through a SearchAdapter. Tapping any row writes the chosen
 * address and coordinates into MyGlobal, puts them in an Intent with a mode-specific result code
 * and finishes the activity.
 */
package com.welberio.roader.searchModule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welberio.roader.R;
import com.welberio.roader.adapters.SearchAdapter;
import com.welberio.roader.entities.FamousAddressEntity;
import com.welberio.roader.entities.FamousAddressListEntity;
import com.welberio.roader.entities.NearByLocationAddListEntity;
import com.welberio.roader.entities.NearByLocationAddressEntity;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.helpers.ListItem;
import com.welberio.roader.helpers.MyGlobal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SearchFragment extends Fragment implements OnItemClickListener,AsyncNearByLocationWebService, AsyncGetFamousAddressWebService{

	/**
	 * Result codes passed to setResult, so the caller can tell a destination result (24) from a
	 * pickup result (25).
	 */
	private static final int RESULT_CODE_FOR_DESTINATION = 24;
	private static final int RESULT_CODE_FOR_PICKUP = 25;
	/**
	 * Mode values compared with loadPage, which comes from global.getactivity().
	 */
	private static final int SEARCH_FOR_DEST= 4;
	private static final int SEARCH_FOR_PICKUP= 5;
	/**
	 * Fixed once in onActivityCreated and read again on every row tap to choose which MyGlobal
	 * fields and result code are used.
	 */
	int loadPage;
	/**
	 * Written by checkLocation.doInBackground on its worker thread for each parsed entry, so after
	 * a search they hold the last entry's coordinates.
	 */
	double dLat,dLong;
	ImageView searchBtn;
	MyGlobal global;
	EditText searchAddr;
	String address;
	
	/**
	 * Replaced with a new empty list at the start of each keyword search.
	 */
	ArrayList<HashMap<String, String>> searchAddress;
	private SearchAdapter adapter;
	private ListItem holder ;
	/**
	 * Backing list of the SearchAdapter; search actions clear it right away, and
	 * checkLocation.onPostExecute refills it with ListItem objects on the UI thread.
	 */
	ArrayList<Object> addressItem;
	private ListView lv;
	/**
	 * One dialog shared by both start-up lookups; each onProcessFinish overload dismisses it.
	 */
	ProgressDialog pdForNearByLocation;
	SharedPreferences sPref;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vGroup, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search,vGroup,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		// Orientation is fixed to portrait before any async task starts.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		global = (MyGlobal) getActivity().getApplicationContext(); 
		
		// Any value other than SEARCH_FOR_DEST, including SEARCH_FOR_PICKUP, takes the
		// nearby-address branch below.
		loadPage = global.getactivity();
		 searchAddr = (EditText) getActivity().findViewById(R.id.searchAddrSearchFragment);
		 lv = (ListView) getActivity().findViewById(R.id.listViewSearch);
		 pdForNearByLocation = new ProgressDialog(getActivity());
		 sPref = getActivity().getSharedPreferences("My_Prefs", Context.MODE_PRIVATE);
		 // Sent as a string and also concatenated into the nearby vCode, so the two must stay the
		 // same text.
		 String maxDistance="50.00";
		 // Destination search lists famous addresses; pickup search lists addresses near the pickup point
		 if(loadPage==SEARCH_FOR_DEST)
			 {
			 	// The vcode sent with the email is GeneralHelper.md5 of the stored customer email
			 	// alone, with "" when no email is saved.
			 	String vCode = GeneralHelper.md5(this.sPref.getString(getString(R.string.customer_email), ""));
			 	GetFamousAddressWebService thread = new GetFamousAddressWebService();
			 	thread.delegate = this;
			 	thread.execute(new String[]{this.sPref.getString(getString(R.string.customer_email), ""),vCode});
			 	pdForNearByLocation.setMessage("Searching for Famous Addresses...");
			 	pdForNearByLocation.setIndeterminate(true);
			 	pdForNearByLocation.setCancelable(true);
			 	pdForNearByLocation.show();
			 }
		 else
		 {
			 String vCode = GeneralHelper.md5(this.sPref.getString(getString(R.string.customer_email), "") + global.getPickUpLatitude() + global.getPickUpLongitude() + maxDistance);
			 NearByLocationWebService thread = new NearByLocationWebService();
			 thread.delegate = this;
			 // Arguments go in the order latitude, longitude, distance, email, vCode.
			 thread.execute(new String[]{String.valueOf(global.getPickUpLatitude()),String.valueOf(global.getPickUpLongitude()),maxDistance,this.sPref.getString(getString(R.string.customer_email), ""),vCode});
			 pdForNearByLocation.setMessage("Searching for NearBy Addresses...");
			 pdForNearByLocation.setIndeterminate(true);
			 pdForNearByLocation.setCancelable(true);
			 pdForNearByLocation.show();
		 }
		

		// Created after the start-up tasks are launched; the search handlers below and
		// checkLocation rely on both objects.
		addressItem = new ArrayList<>();																								
		adapter = new SearchAdapter(getActivity(),addressItem);	
		
		 searchAddr.setOnEditorActionListener(new OnEditorActionListener() {

	            @Override
	            public boolean onEditorAction(TextView v, int actionId,
	                    KeyEvent event) {

	                // Only the keyboard's search action starts a lookup; other editor actions are
	                // ignored.
	                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	                    
	                    String input = v.getText().toString().trim();
	                    // Same hashing scheme as the search button: email concatenated with the
	                    // trimmed keyword.
	                    String vCode = GeneralHelper.md5(sPref.getString(getString(R.string.customer_email), "") + input);
	                    // Clearing and notifying empties the current list at once; checkLocation
	                    // refills it when it finishes.
	                    addressItem.clear();
	                    checkLocation check = new checkLocation();
	                    check.execute(new String[] { input, sPref.getString(getString(R.string.customer_email), ""), vCode });
	                    adapter.notifyDataSetChanged();
	                }

	                // Returning false leaves the editor action unconsumed, so the default IME
	                // handling still runs.
	                return false;
	            }
	        });
	      
	      searchBtn = (ImageView) getActivity().findViewById(R.id.imageViewSearchBTNSearchFragment);
	        searchBtn.setOnClickListener(new OnClickListener() {
	            @SuppressWarnings("unchecked")
				@Override
	            public void onClick(View v) {
	            	String input = searchAddr.getText().toString().trim();
	            	String vCode = GeneralHelper.md5(sPref.getString(getString(R.string.customer_email), "") + input);
	                addressItem.clear();
	                checkLocation check = new checkLocation();
	                check.execute(new String[] { input, sPref.getString(getString(R.string.customer_email), ""), vCode });
	                adapter.notifyDataSetChanged();

	                }
	           });
	}

	@Override
	public void onProcessFinish(FamousAddressListEntity famousAddressListEntity) {
		// The dialog is dismissed before the attach check so it closes even when the fragment is
		// gone.
		pdForNearByLocation.dismiss();
		// With no activity there is no context for toasts or adapters, so the result is dropped.
		if (getActivity() == null) return;
		if(famousAddressListEntity!=null)
		{
			// Any status other than "success", compared case-insensitively, shows a fixed error
			// toast.
			if(famousAddressListEntity.status.equalsIgnoreCase("success"))
			{
				getImportantAddresses(famousAddressListEntity);
			}
			else
			{
				Log.d("Failed FamousAddress", "error");
				Toast.makeText(getActivity(), "error", Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_LONG).show();
		}
		
	}
	/**
	 * Shows the famous addresses in a plain text list and, on tap, maps the tapped text back to
	 * its entity to get coordinates.
	 */
	public void getImportantAddresses(final FamousAddressListEntity famousAddressListEntity) {
		ArrayList<String> nearByLocationAddressesName  = new ArrayList<String>();
		for(FamousAddressEntity famousAddressEntity:famousAddressListEntity.famousAddressList)
		{
			nearByLocationAddressesName.add(famousAddressEntity.address);
		}
		try {
			// This local ArrayAdapter replaces the ListView's adapter, so the SearchAdapter is
			// shown again only after a keyword search.
			ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, nearByLocationAddressesName); 
	        lv.setAdapter(adapter);
	        lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String strAddress = (String) lv.getItemAtPosition(position);
					String strLat = "";
					String strLng = "";
					// The loop does not stop at the first match, so with two entries sharing the
					// same address text the later entry's coordinates are used.
					for(FamousAddressEntity famousAddressEntity:famousAddressListEntity.famousAddressList)
					{
						if(famousAddressEntity.address.equals(strAddress))
						{
							strLat = String.valueOf(famousAddressEntity.latitude);
							strLng = String.valueOf(famousAddressEntity.longitude);
							
						}
					}
					global.setDestinationAddress(strAddress);
					// The coordinates go through String.valueOf and back through parseDouble
					// before being stored.
					global.setDestinationLatitude(Double.parseDouble(strLat));
					global.setDestinationLongitude(Double.parseDouble(strLng));
					Intent passData = new Intent();
					passData.putExtra("dest", global.getDestinationAddress());
					passData.putExtra("latdest", global.getDestinationLatitude());
					passData.putExtra("longdest", global.getDestinationLongitude());
					// The destination extras use the keys dest, latdest and longdest, which differ
					// from the pickup keys.
					getActivity().setResult(RESULT_CODE_FOR_DESTINATION, passData);
					getActivity().finish();
				}
			});
		}catch(NullPointerException e){}
		
	}

	/**
	 * Same flow as the famous-address overload, except a failed status shows the server's reason
	 * text instead of a fixed message.
	 */
	@Override
	public void onProcessFinish(NearByLocationAddListEntity nearByLocationAddListEntity) {
		pdForNearByLocation.dismiss();
		if (getActivity() == null) return;
		if(nearByLocationAddListEntity != null)
		{
			if (nearByLocationAddListEntity.status.equalsIgnoreCase("success")) {
				
				getNearByLocationAddresses(nearByLocationAddListEntity.nearByLocationAddressList);
				
			} else {
				Log.d("Failed NearByLocation", nearByLocationAddListEntity.reason);
				Toast.makeText(getActivity(), nearByLocationAddListEntity.reason,Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(getActivity(), R.string.try_again,Toast.LENGTH_LONG).show();
		}
		
	}
	/**
	 * Pickup counterpart of getImportantAddresses: entity coordinates come from latLng, with index
	 * 0 as latitude and index 1 as longitude.
	 */
	public void getNearByLocationAddresses(final List<NearByLocationAddressEntity> nearByLocationAddEntityList) {
		ArrayList<String> nearByLocationAddressesName  = new ArrayList<String>();
		for(NearByLocationAddressEntity nearByLocationAddEntity:nearByLocationAddEntityList)
		{
			nearByLocationAddressesName.add(nearByLocationAddEntity.address);
		}
		try {
			ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, nearByLocationAddressesName); 
	        lv.setAdapter(adapter);
	        lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String strAddress = (String) lv.getItemAtPosition(position);
					String strLat = "";
					String strLng = "";
					for(NearByLocationAddressEntity nearByLocationAddEntity:nearByLocationAddEntityList)
					{
						// As with the famous list, the last entry whose address equals the tapped
						// text supplies the coordinates.
						if(nearByLocationAddEntity.address.equals(strAddress))
						{
							strLat = String.valueOf(nearByLocationAddEntity.latLng.get(0));
							strLng = String.valueOf(nearByLocationAddEntity.latLng.get(1));
							
						}
					}
					global.setPickUpAddress(strAddress);
					global.setPickUpLatitude(Double.parseDouble(strLat));
					global.setPickUpLongitude(Double.parseDouble(strLng));
					Intent passData = new Intent();
					// Pickup results use the keys add, latpickup and longpickup with result code
					// 25.
					passData.putExtra("add", global.getPickUpAddress());
					passData.putExtra("latpickup", global.getPickUpLatitude());
					passData.putExtra("longpickup", global.getPickUpLongitude());
					getActivity().setResult(RESULT_CODE_FOR_PICKUP, passData);
					getActivity().finish();
				}
			});
		}catch(NullPointerException e){}
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
	
	/**
	 * Posts the search keyword, collects matching addresses into found off the UI thread, then
	 * publishes them into addressItem on the UI thread. Each search creates a new instance.
	 */
	protected class checkLocation extends AsyncTask<String, String, String> {
    	ProgressDialog pd;
    	/**
    	 * Filled only by doInBackground and read only by onPostExecute, so the UI-bound
    	 * addressItem is never touched from the worker thread.
    	 */
    	ArrayList<Object> found = new ArrayList<>();
    	checkLocation(){
    		// The dialog is built from getActivity() in the constructor, so the task must be
    		// created while the fragment is attached.
    		pd = new ProgressDialog(getActivity());
    	}
    	@Override
        protected void onPreExecute() {
    		pd.setMessage("Searching for Address...");
    		pd.setIndeterminate(true);
    		pd.setCancelable(true);
    		pd.show();
             
        }
    	
        @SuppressWarnings("unchecked")
		@Override
        protected String doInBackground(String... params) {
        

        	// The returned value is the last parsed address, or null when nothing was parsed;
        	// onPostExecute ignores it.
        	address = null;
            
            try {
            	searchAddress = new ArrayList<HashMap<String, String>>();
                String jsonParam = null;
                
                try {
					// params must hold keyword, email and vcode in that order; they become the
					// JSON keys keyword, email and vcode.
					JSONObject param = new JSONObject();
					param.put("keyword",params[0]);
					param.put("email",params[1]);
					param.put("vcode",params[2]);
					jsonParam = param.toString();
					Log.i("json string", jsonParam);
				} catch (JSONException e) {
					Log.e("log_tag", e.getMessage());
				}
                String response = GeneralHelper.performWebServiceCall("https://api.ridefinder.example/location/opfind.php", jsonParam,
						"POST");

			    ObjectMapper mapper = new ObjectMapper();
				if(response !=null)
				{
					try {
						Log.d("response", response);
						// The search reply is read into the same entity type as the nearby-address
						// reply.
						NearByLocationAddListEntity nearByLocationAddListEntity = mapper.readValue(response, NearByLocationAddListEntity.class);
						if(nearByLocationAddListEntity != null)
						{
							if (nearByLocationAddListEntity.status.equalsIgnoreCase("success")) {
								// Every entry becomes a ListItem in found, in server order.
								for(NearByLocationAddressEntity nearByLocationAddEntity:nearByLocationAddListEntity.nearByLocationAddressList)
								{
									address=nearByLocationAddEntity.address;
									dLat=nearByLocationAddEntity.latLng.get(0);
									dLong = nearByLocationAddEntity.latLng.get(1);
									AddObjectToList(found, address, dLat, dLong);
								}
								
							} else {
								Log.d("Failed findLocation", nearByLocationAddListEntity.reason);
								// Toasts need the UI thread, so failure messages are posted
								// through runOnUiThread.
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(getActivity(), nearByLocationAddListEntity.reason,Toast.LENGTH_LONG).show();
									}
								});
							}
						}
						else
						{
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getActivity(), R.string.try_again,Toast.LENGTH_LONG).show();
								}
							});
						}
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
					
            }
         
            catch(Exception ex){
            	ex.printStackTrace();
            }


            return address;
        }
        
        @Override
        protected void onPostExecute(String result) {
        	// Replacing the contents of addressItem keeps the same list object the SearchAdapter
        	// was built with.
        	addressItem.clear();
        	addressItem.addAll(found);
        	// Setting the SearchAdapter again is needed because the start-up lists replace the
        	// ListView's adapter with an ArrayAdapter.
        	lv.setAdapter(adapter); 
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
                	// The address and coordinates are read back from the row's TextViews, so
                	// latitude and longitude are parsed from the displayed text.
                	TextView tvAddr = (TextView) view.findViewById(R.id.s_from);
                	String strAddr = tvAddr.getText().toString();
                	
                	TextView tvlat = (TextView) view.findViewById(R.id.s_lat);
                	String strLat = tvlat.getText().toString();

                	TextView tvlong = (TextView) view.findViewById(R.id.s_lng);
                	String strlong = tvlong.getText().toString();

                	// Pickup and destination each set their own MyGlobal fields, extras and result
                	// code; if loadPage matches neither, the activity still finishes but no result
                	// is set.
                	if(loadPage==SEARCH_FOR_PICKUP){
                	global.setPickUpAddress(strAddr);
                	global.setPickUpLatitude(Double.parseDouble(strLat));
                	global.setPickUpLongitude(Double.parseDouble(strlong));
                	Intent passdata = new Intent();
                	passdata.putExtra("add", global.getPickUpAddress());
                	passdata.putExtra("latpickup", global.getPickUpLatitude());
                	passdata.putExtra("longpickup", global.getPickUpLongitude());
                	getActivity().setResult(RESULT_CODE_FOR_PICKUP, passdata);
                	}
                	
                	if(loadPage==SEARCH_FOR_DEST){
                		global.setDestinationAddress(strAddr);
                		global.setDestinationLatitude(Double.parseDouble(strLat));
                		global.setDestinationLongitude(Double.parseDouble(strlong));
                		Intent passdata = new Intent();
	                	passdata.putExtra("dest", global.getDestinationAddress());
	                	passdata.putExtra("latdest", global.getDestinationLatitude());
                		passdata.putExtra("longdest", global.getDestinationLongitude());
                		getActivity().setResult(RESULT_CODE_FOR_DESTINATION, passdata);
                	 	}
                	getActivity().finish();
                	}
				
			});   
            
        	// Dismissed after the list and its click handler are in place.
        	pd.dismiss();
        	
        }
    	
    }
	
	@SuppressWarnings("unchecked")
	private void AddObjectToList(ArrayList<Object> list, String addr, double latit, double longit){
    	this.holder = new ListItem();
    	holder.setSearchAddr(addr);
    	holder.setSearchLat(latit);
    	holder.setSearchLng(longit);
    	list.add(holder);
    }
}
