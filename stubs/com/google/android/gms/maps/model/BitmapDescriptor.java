// Stand-in for Google Maps' BitmapDescriptor: the real SDK comes only with Google Play services; here
// a marker icon that only marks that one was set (the map draws nothing).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
