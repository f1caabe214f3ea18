// Stand-in for Google Maps' OnMapReadyCallback: the real SDK works only through Google Play services
// on a device; here the callback SupportMapFragment.getMapAsync calls with its map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
