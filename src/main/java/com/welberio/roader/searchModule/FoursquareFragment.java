/*
 * Lets the user search for venues by name and then pick one as either the pickup point or the
 * destination. The screen starts by searching on the second comma-separated part of the stored
 * pickup address, and the user can search again from the keyboard's search action or the search
 * icon. Each search shows a progress dialog and runs a web-service task whose callback,
 * processFinish, fills the list with "name,address parts" strings. Tapping an entry finds the
 * matching venue's coordinates, writes them to the application-wide state for pickup or
 * destination depending on the screen's mode, sets the activity result and closes the activity.
 */
package com.welberio.roader.searchModule;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welberio.roader.R;
import com.welberio.roader.adapters.SearchAdapter;
import com.welberio.roader.entities.FoursquareEntity;
import com.welberio.roader.entities.VenueEntity;
import com.welberio.roader.helpers.MyGlobal;

import java.util.ArrayList;
import java.util.List;

public class FoursquareFragment extends Fragment implements AdapterView.OnItemClickListener, AsyncFoursquare {
    //Search for Dest & Pickup address
    private static final int SEARCH_FOR_DEST = 4;
    private static final int SEARCH_FOR_PICKUP = 5;
    private static final int RESULT_CODE_FOR_DESTINATION = 24;
    private static final int RESULT_CODE_FOR_PICKUP = 25;
    EditText searchAddress_et;
    private ListView lv;
    ArrayList<Object> addressItem;
    MyGlobal global;
    private SearchAdapter adapter;
    ImageView searchBtn;
    ProgressDialog pd;
    /**
     * Holds the requesting screen's mode, read once in initViews, and decides in the click handler
     * whether pickup or destination is written.
     */
    int loadpage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vGroup, Bundle savedInstanceState)
    {

        return inflater.inflate(R.layout.fragment_search_foursquare, vGroup, false);
    }

    /**
     * Views are looked up through the activity, which works here because the fragment's layout is
     * already in the activity's view hierarchy by this callback.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initViews();
        getInitiateData();
        searchAddress_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a request. Returning false still lets the default
                // editor handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String input = v.getText().toString();
                    addressItem.clear();
                    setMessageFotProcessDialog();
                    FoursquareWebService foursquareWebService = new FoursquareWebService();
                    foursquareWebService.delegate = FoursquareFragment.this;
                    foursquareWebService.execute(input);
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String input = searchAddress_et.getText().toString();
                addressItem.clear();
                setMessageFotProcessDialog();
                FoursquareWebService foursquareWebService = new FoursquareWebService();
                foursquareWebService.delegate = FoursquareFragment.this;
                foursquareWebService.execute(input);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void initViews() {

        // The application object holds the shared pickup and destination data that this screen
        // reads and writes.
        global = (MyGlobal) getActivity().getApplicationContext();
        global.getactivity();

        searchAddress_et = (EditText) getActivity().findViewById(R.id.searchAddrSearchFoursquare);
        lv = (ListView) getActivity().findViewById(R.id.listViewSearchFoursquare);
        addressItem = new ArrayList<Object>();
        adapter = new SearchAdapter(getActivity(), addressItem );
        searchBtn = (ImageView) getActivity().findViewById(R.id.imageViewSearchBTNSearchFoursquare);
        pd = new ProgressDialog(getActivity());
        loadpage = global.getactivity();
    }

    /**
     * Starts an initial search so the list is not empty when the screen opens.
     */
    public void getInitiateData(){
        String pickUpAddress = global.getPickUpAddress();
        String input = "Plaza Damansara";
        try{
            // For example, "12 Jalan Ampang, Bukit Bintang, KL" gives " Bukit Bintang", with its
            // leading space. A null address or one with no comma is caught and keeps the default
            // text.
            input = pickUpAddress.split(",")[1];
        }catch(NullPointerException | ArrayIndexOutOfBoundsException e){
            // keep the default search text
        }
        addressItem.clear();
        setMessageFotProcessDialog();
        FoursquareWebService foursquareWebService = new FoursquareWebService();
        foursquareWebService.delegate = FoursquareFragment.this;
        foursquareWebService.execute(input);
        adapter.notifyDataSetChanged();
    }

    public void setMessageFotProcessDialog(){
        pd.setMessage("Searching for Address...");
        pd.setIndeterminate(true);
        // Unlike the verification screen, the user can dismiss this dialog while the search is
        // still running.
        pd.setCancelable(true);
        pd.show();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {
    }

    /**
     * The task can finish after the fragment has left its activity. The early return avoids using
     * a null context for the toast and the list.
     */
    @Override
    public void processFinish(FoursquareEntity foursquareEntity) {
        if (getActivity() == null) return;
        if(foursquareEntity != null)
        {
            // Only a meta status of 200 is treated as a result. A missing meta block, any other
            // status and a null entity all show the same "no addresses" toast.
            if(foursquareEntity.metaEntity != null && foursquareEntity.metaEntity.status == 200)
            {
                getFoursquareAddresses(foursquareEntity.responseEntity.venueEntityList);
            }
            else
            {
                Toast.makeText(getActivity(),"No Addresses Found...", Toast.LENGTH_SHORT).show();
            }
        }else
        {
            Toast.makeText(getActivity(),"No Addresses Found...", Toast.LENGTH_SHORT).show();
        }
        pd.dismiss();
    }

    /**
     * Each row is the building name followed by every address part, each one preceded by a comma.
     * For example, "Tower A" with parts ["Jalan 1", "KL"] becomes "Tower A,Jalan 1,KL".
     */
    public void getFoursquareAddresses(final List<VenueEntity> fourSquareAddresses)
    {
        ArrayList<String> fourSquareAddressesName = new ArrayList<String>();
        for (VenueEntity fourSquareAddress: fourSquareAddresses) {
            String fullAddress = "";
            for (String address: fourSquareAddress.locationEntity.fullAddress){
                fullAddress += ","+address;
            }
            fourSquareAddressesName.add(fourSquareAddress.buildingName+fullAddress);
        }
        try {


            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, fourSquareAddressesName);
            // The plain string adapter replaces whatever adapter the list had, so every result set
            // shows only this search's rows.
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped row's string is rebuilt for each venue in the same way and
                    // compared. If two venues give the same string, the later one's coordinates
                    // win because the loop does not stop.
                    String strAddr = (String) lv.getItemAtPosition(position);

                    String strLat = "",strlong = "";
                    for (VenueEntity fourSquareAddress: fourSquareAddresses) {
                        String fullAddress = "";
                        for (String address: fourSquareAddress.locationEntity.fullAddress){
                            fullAddress += ","+address;
                        }
                        String formattedAddress = fourSquareAddress.buildingName+fullAddress;
                        if (formattedAddress.equals(strAddr))
                        {
                            strLat = String.valueOf(fourSquareAddress.locationEntity.latitude);
                            strlong = String.valueOf(fourSquareAddress.locationEntity.longitude);
                        }
                    }
                    // Only the mode values 5 (pickup) and 4 (destination) set a result. Any other
                    // mode just closes the activity.
                    if (loadpage == SEARCH_FOR_PICKUP) {
                        global.setPickUpAddress(strAddr);
                        global.setPickUpLatitude(Double.parseDouble(strLat));
                        global.setPickUpLongitude(Double.parseDouble(strlong));

                        Intent passData = new Intent();
                        passData.putExtra("add", global.getPickUpAddress());
                        passData.putExtra("latpickup", global.getPickUpLatitude());
                        passData.putExtra("longpickup", global.getPickUpLongitude());

                        // The caller receives the address and coordinates both in the extras and
                        // through the updated application state.
                        getActivity().setResult(RESULT_CODE_FOR_PICKUP, passData);
                    }
                    if (loadpage == SEARCH_FOR_DEST) {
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
        }catch(Exception e){
        }
    }
}
