// Stand-in for Google Maps' CameraUpdate (play-services-maps, not served here): a camera move, worked out from
// the camera position it starts from.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition from);
}
