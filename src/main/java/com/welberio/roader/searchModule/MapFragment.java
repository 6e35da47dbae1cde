/*
 * Lets the user pick a point by panning a Google Map under a fixed marker image, shows the address
 * of the map centre, and on submit stores that point in the shared MyGlobal and returns it to the
 * hosting activity. onCreateView inflates the layout, reads the search mode through initViews and
 * asks the nested map fragment for the map asynchronously. onMapReady then centres the camera and
 * registers this class as the camera listener. Each onCameraChange refreshes latitude, longitude
 * and address, and onSubmitBtnClicked reads those three fields, so the submitted point is the last
 * reported camera centre.
 */
package com.welberio.roader.searchModule;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.welberio.roader.R;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.helpers.MyGlobal;

public class MapFragment extends Fragment implements GoogleMap.OnCameraChangeListener, View.OnClickListener, GoogleMap.OnMyLocationButtonClickListener,OnMapReadyCallback {

    private static final int SEARCH_FOR_DEST = 4;
    private static final int SEARCH_FOR_PICKUP = 5;
    private static final int RESULT_CODE_FOR_DESTINATION = 24;
    private static final int RESULT_CODE_FOR_PICKUP = 25;

    /**
     * Static, so it outlives this fragment instance and is shared by every MapFragment.
     */
    public static View v;
    Context context;
    MyGlobal global;
    int loadPage;

    TextView location;
    Button submit;
    GoogleMap map;
    double longitude, latitude;
    String address = "";
    ImageView mapMarker_iv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view left from an earlier instance may still be attached to a parent; it is detached
        // before a new view is inflated and assigned to v.
        if (v != null) {
            ViewGroup vGroup = (ViewGroup) v.getParent();
            if (vGroup != null)
                vGroup.removeView(v);
        }

        // If inflation throws, v keeps its previous value and initViews and setListeners are
        // skipped, so the fields they set stay null.
        try {
            v = inflater.inflate(R.layout.fragment_map, container, false);
            initViews();
            setListeners();
        } catch (InflateException e) {
            e.printStackTrace();
        }

        // The map fragment is nested inside this fragment's layout, so it is looked up through the
        // child fragment manager; getMapAsync later calls onMapReady on this object.
        SupportMapFragment mapFragment =(SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        mapFragment.getMapAsync(this);
        return v;
    }

    /**
     * Must run after v is inflated. loadPage chooses the marker icon and what submit writes; any
     * value other than 4 or 5 keeps the layout's default marker image and makes submit write
     * nothing before finishing.
     */
    public void initViews() {
        context = getActivity();
        global = (MyGlobal) getActivity().getApplicationContext();
        submit = (Button) v.findViewById(R.id.next_btn);
        loadPage = global.getactivity();
        location = (TextView) v.findViewById(R.id.to_tv);
        mapMarker_iv = (ImageView) v.findViewById(R.id.map_marker_iv);

        if (loadPage == SEARCH_FOR_PICKUP) {
            mapMarker_iv.setImageResource(R.mipmap.pick_up_location_icon);
        } else if (loadPage == SEARCH_FOR_DEST) {
            mapMarker_iv.setImageResource(R.mipmap.destination_icon);
        }
    }

    public void setListeners() {
        submit.setOnClickListener(this);

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Only markers and overlays drawn on the map are removed; the centre marker is an
        // ImageView laid over the map, so it stays.
        map.clear();
        LatLng center = cameraPosition.target;
        latitude = center.latitude;
        longitude = center.longitude;

        // The address is looked up for every camera change and replaces the label text.
        address = GeneralHelper.getAddress(latitude, longitude, getActivity());
        location.setText(address);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                onSubmitBtnClicked();
                break;
        }
    }

    /**
     * Pickup mode (loadPage 5) stores the point in MyGlobal and returns result code 25 with extras
     * add, latpickup and longpickup; destination mode (4) returns 24 with dest, latdest and
     * longdest. The extras are read back from MyGlobal just after being set, so they match the
     * stored values. If no camera change or initial lookup has run, the fields still hold 0.0, 0.0
     * and "".
     */
    public void onSubmitBtnClicked() {

        if (loadPage == SEARCH_FOR_PICKUP) {
            global.setPickUpAddress(address);
            global.setPickUpLatitude(latitude);
            global.setPickUpLongitude(longitude);
            Intent passdata = new Intent();
            passdata.putExtra("add", global.getPickUpAddress());
            passdata.putExtra("latpickup", global.getPickUpLatitude());
            passdata.putExtra("longpickup", global.getPickUpLongitude());
            getActivity().setResult(RESULT_CODE_FOR_PICKUP, passdata);
        }
        if (loadPage == SEARCH_FOR_DEST) {
            global.setDestinationAddress(address);
            global.setDestinationLatitude(latitude);
            global.setDestinationLongitude(longitude);
            Intent passdata = new Intent();
            passdata.putExtra("dest", global.getDestinationAddress());
            passdata.putExtra("latdest", global.getDestinationLatitude());
            passdata.putExtra("longdest", global.getDestinationLongitude());
            getActivity().setResult(RESULT_CODE_FOR_DESTINATION, passdata);
        }

        getActivity().finish();

    }


    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false keeps the map's default handling, which moves the camera to the device
        // location and so leads to a new onCameraChange.
        return false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Only the first map delivered is configured; later calls are ignored.
        if (map == null) {
            map = googleMap;

            // Both fine and coarse location permissions are required. Without them only a toast is
            // shown, no listeners are registered, and the label and fields keep their defaults.
            if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    &&
                    (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
            {
                map.setMyLocationEnabled(true);
                // The camera starts at the stored pickup coordinates in both modes, then zooms to
                // level 15.
                LatLng latLng = new LatLng(global.getPickUpLatitude(), global.getPickUpLongitude());
                map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                map.animateCamera(CameraUpdateFactory.zoomTo(15));
                map.setOnCameraChangeListener(this);

                map.setOnMyLocationButtonClickListener(this);
                // Fills the label at once for the starting point instead of waiting for a camera
                // callback.
                address = GeneralHelper.getAddress(global.getPickUpLatitude(), global.getPickUpLongitude(), getActivity());
                location.setText(address);
            }
            else
            {
                Toast.makeText(getActivity(),"Permission not granted...",Toast.LENGTH_LONG).show();
            }
        }
    }
}
