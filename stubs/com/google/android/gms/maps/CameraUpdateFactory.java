// Stand-in for Google Maps' CameraUpdateFactory: the real SDK works only through Google Play services
// on a device; here it makes the CameraUpdate holding the target and zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
