// Stand-in for Google Maps' BitmapDescriptor (play-services-maps, not served here): names the image a marker
// is drawn with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
