// Stand-in for Google Maps' GoogleMap: the real SDK draws maps only through Google Play services on a
// device; here a map that draws nothing but keeps what the app gives it: its markers, the camera
// (last target and zoom) and the click listener, with getters tests read.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLng cameraTarget;
    private float cameraZoom;
    private OnMapClickListener onMapClickListener;

    GoogleMap() {
    }

    public void clear() {
        markers.clear();
    }

    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /** For tests: the markers added since the last clear(). */
    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** For tests: where the camera was last sent, or null. */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    /** For tests: the zoom the camera was last sent to. */
    public float getCameraZoom() {
        return cameraZoom;
    }

    /** For tests: the listener to call to simulate a tap on the map, or null. */
    public OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }
}
