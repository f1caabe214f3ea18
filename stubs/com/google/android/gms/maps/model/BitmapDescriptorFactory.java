// Stand-in for Google Maps' BitmapDescriptorFactory: the real SDK comes only with Google Play
// services; here it hands out the BitmapDescriptor a MarkerOptions takes as icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
