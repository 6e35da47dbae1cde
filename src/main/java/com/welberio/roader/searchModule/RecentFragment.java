/*
 * Loads the customer's recent booking addresses from the backend and lists them. Tapping a row
 * stores that address as pickup or destination in MyGlobal and returns it to the hosting activity
 * with the same result codes and extra keys as the map screen. The fragment and its inner
 * CheckRecent task share static fields. onActivityCreated must set context, global, loadPage, the
 * list view, recentItem and the adapter before it starts the task. doInBackground fills recentItem
 * through AddObjectToList, and onPostExecute attaches the adapter and the row click handler.
 */
package com.welberio.roader.searchModule;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welberio.roader.R;
import com.welberio.roader.adapters.RecentAdapter;
import com.welberio.roader.entities.AddressListEntity;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.helpers.ListItem;
import com.welberio.roader.helpers.MyGlobal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentFragment extends Fragment {
    private static final int SEARCH_FOR_DEST = 4;
    private static final int SEARCH_FOR_PICKUP = 5;
    private static final int RESULT_CODE_FOR_DESTINATION = 24;
    private static final int RESULT_CODE_FOR_PICKUP = 25;
    /**
     * These static fields are shared by all instances and are overwritten by each
     * onActivityCreated call.
     */
    static Context context;
    static MyGlobal global;
    static int loadPage;
    SharedPreferences sPre;
    private static ListItem rHolder;
    private static ListView lv2;
    private static RecentAdapter recentAdapter;
    static ArrayList<Object> recentItem;
    static ArrayList<HashMap<String, String>> searchRecent;
    static String strLatitude, strLongitude;
    static String from;
    static double doubleLatitude, doubleLongitude;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vGroup, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recent, vGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        global = (MyGlobal) getActivity().getApplicationContext();
        loadPage = global.getactivity();
        // The list view is looked up in the activity's view hierarchy, which holds this fragment's
        // view by the time the activity is created.
        lv2 = (ListView) getActivity().findViewById(R.id.listView2);
        recentItem = new ArrayList<Object>();
        // The adapter wraps the same list the task fills, so rows added in the background appear
        // once the adapter is attached in onPostExecute.
        recentAdapter = new RecentAdapter(getActivity(), recentItem);
        context = getActivity();
        sPre = getActivity().getSharedPreferences("My_Prefs", Context.MODE_PRIVATE);
        // Must come last: CheckRecent builds its ProgressDialog from the static context when the
        // task object is created, and its steps use sPre, recentItem and lv2.
        new CheckRecent().execute();

    }

    /**
     * Called from the background thread; it appends to the shared list, and rHolder ends up
     * holding the last item added.
     */
    private static void AddObjectToList(String addr, double dlat, double dlong) {
        rHolder = new ListItem();
        rHolder.setSearchAddr(addr);
        rHolder.setSearchLat(dlat);
        rHolder.setSearchLng(dlong);
        recentItem.add(rHolder);
    }

    public class CheckRecent extends AsyncTask<String, String, String> {
        ProgressDialog pd2 = new ProgressDialog(context);

        @Override
        public void onPreExecute() {
            pd2.setMessage("Loading Addresses...");
            pd2.setIndeterminate(true);
            pd2.setCancelable(false);
            pd2.show();
            // Clearing first stops a repeated run from duplicating the earlier rows.
            recentItem.clear();
        }

        @Override
        public String doInBackground(String... params) {
            // The returned value is the last address parsed, or null if none; onPostExecute does
            // not use it.
            from = null;
            try {
                searchRecent = new ArrayList<>();
                String jsonParam = "";
                try {
                    JSONObject param = new JSONObject();
                    // The email comes from the preference keyed by the customer_email string
                    // resource and defaults to empty. vcode is derived from that same email by
                    // GeneralHelper.md5.
                    param.put("email",sPre.getString(getString(R.string.customer_email),""));
                    String vcode = GeneralHelper.md5(sPre.getString(getString(R.string.customer_email),""));
                    param.put("vcode",vcode);
                    jsonParam = param.toString();
                    Log.i("json string", jsonParam);

                } catch (JSONException e) {
                    Log.e("log_tag", e.getMessage());
                }
                String response = GeneralHelper.performWebServiceCall("https://app-backend.example/api-v1/android/customer/module_booking.php?task=recentbookingaddr", jsonParam, "POST");
                ObjectMapper mapper = new ObjectMapper();
                try {
                    if (response != null) {
                        Log.d("response", response);
                        AddressListEntity map = mapper.readValue(response, AddressListEntity.class);

                        // The status check ignores case. Any other exception, such as a coordinate
                        // string that Double.parseDouble rejects, goes to the outer catch and
                        // leaves only the rows added before it.
                        if(map.status.equalsIgnoreCase("success"))
                        {
                            for(int i=0; i<map.addressesList.size(); i++)
                            {
                             from = map.addressesList.get(i).address;
                             strLatitude = map.addressesList.get(i).latitude;
                             strLongitude = map.addressesList.get(i).longitude;

                                // Coordinates arrive as strings and are parsed, e.g. "12.5"
                                // becomes 12.5.
                                doubleLatitude = Double.parseDouble(strLatitude);
                                doubleLongitude = Double.parseDouble(strLongitude);

                                AddObjectToList(from, doubleLatitude, doubleLongitude);
                            }

                        }
                        else
                        {
                            // doInBackground runs on a worker thread, so the toast is posted to
                            // the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getActivity(),"No results found...",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    else {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(),"No results found...",Toast.LENGTH_SHORT).show();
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
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return from;
        }

        @Override
        public void onPostExecute(String result) {
            // The adapter is attached only after the background loading has finished, so the list
            // is filled in one step.
            lv2.setAdapter(recentAdapter);
            lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
                    // The values are read back from the tapped row's r_from, r_lat and r_long text
                    // views rather than from recentItem. The latitude and longitude text must
                    // parse as doubles, or parseDouble throws.
                    TextView tvAddr = (TextView) view.findViewById(R.id.r_from);
                    String strAddr = tvAddr.getText().toString();
                    TextView tvlat = (TextView) view.findViewById(R.id.r_lat);
                    String strLat = tvlat.getText().toString();
                    TextView tvlong = (TextView) view.findViewById(R.id.r_long);
                    String strlong = tvlong.getText().toString();
                    // Same routing as the map screen: pickup mode returns code 25 with add,
                    // latpickup and longpickup, and destination mode returns 24 with dest, latdest
                    // and longdest. Any other mode only finishes the activity.
                    if (loadPage == SEARCH_FOR_PICKUP) {
                        global.setPickUpAddress(strAddr);
                        global.setPickUpLatitude(Double.parseDouble(strLat));
                        global.setPickUpLongitude(Double.parseDouble(strlong));

                        Intent passData = new Intent();
                        passData.putExtra("add", global.getPickUpAddress());
                        passData.putExtra("latpickup", global.getPickUpLatitude());
                        passData.putExtra("longpickup", global.getPickUpLongitude());
                        ((Activity) context).setResult(RESULT_CODE_FOR_PICKUP, passData);

                    }
                    if (loadPage == SEARCH_FOR_DEST) {
                        global.setDestinationAddress(strAddr);
                        global.setDestinationLatitude(Double.parseDouble(strLat));
                        global.setDestinationLongitude(Double.parseDouble(strlong));

                        Intent passdata = new Intent();
                        passdata.putExtra("dest", global.getDestinationAddress());
                        passdata.putExtra("latdest", global.getDestinationLatitude());
                        passdata.putExtra("longdest", global.getDestinationLongitude());
                        ((Activity) context).setResult(RESULT_CODE_FOR_DESTINATION, passdata);
                    }
                    ((Activity) context).finish();
                }

            });
            // The dialog shown in onPreExecute is dismissed once the list and its click handler
            // are in place.
            pd2.dismiss();


        }
    }
}
