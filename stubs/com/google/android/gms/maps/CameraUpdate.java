// Stand-in for Google Maps' CameraUpdate: the real SDK works only through Google Play services on a
// device; here the target and zoom that GoogleMap.animateCamera records.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
