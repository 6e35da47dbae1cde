package com.welberio.roader.taxi;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The phone's Geocoder as a test feeds it: it names the fed address nearest to a point (within about a km).
 * Robolectric's own ShadowGeocoder keeps its answer per instance, and the app makes a new Geocoder per lookup.
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {

    private static final List<Address> known = new ArrayList<>();

    static void feed(double lat, double lng, String line) {
        Address a = new Address(Locale.getDefault());
        a.setLatitude(lat);
        a.setLongitude(lng);
        a.setAddressLine(0, line);
        known.add(a);
    }

    @Resetter
    public static void reset() {
        known.clear();
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        Address best = null;
        for (Address a : known) {
            double d = Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng);
            if (d < 0.01 && (best == null || d < Math.hypot(best.getLatitude() - lat, best.getLongitude() - lng))) {
                best = a;
            }
        }
        return best == null ? Collections.<Address>emptyList() : Collections.singletonList(best);
    }
}
