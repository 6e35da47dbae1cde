// Stand-in for Google Maps' GoogleMap (play-services-maps, not served here): nothing is drawn. It keeps the
// camera position and the markers; every camera move is reported to the camera-change listener on the main
// thread (once for moves made together, with the final position), the map-loaded callback is called once the
// map is ready, and the my-location button (shown while my-location is enabled) calls its listener and, unless
// that returns true, moves the camera to the device's last known location.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View myLocationButton;
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean cameraChangePending;
    private OnCameraChangeListener cameraChangeListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    GoogleMap(View myLocationButton) {
        this.myLocationButton = myLocationButton;
        myLocationButton.setVisibility(View.GONE);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myLocationButtonClickListener == null || !myLocationButtonClickListener.onMyLocationButtonClick()) {
                    moveToMyLocation();
                }
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        cameraChanged();
    }

    public void animateCamera(CameraUpdate update) {
        // Here the camera moves at once and is reported like moveCamera, unlike Google Maps, where
        // animateCamera moves the camera gradually over time.
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            // Posted straight away, whatever the map holds, unlike Google Maps, which calls
            // onMapLoaded only once the map has finished rendering.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    private void cameraChanged() {
        if (cameraChangePending) {
            return;
        }
        cameraChangePending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                cameraChangePending = false;
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(camera);
                }
            }
        });
    }

    private void moveToMyLocation() {
        LocationManager locationManager =
                (LocationManager) myLocationButton.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location latest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                latest = location;
            }
        }
        if (latest != null) {
            animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latest.getLatitude(), latest.getLongitude())));
        }
    }
}
