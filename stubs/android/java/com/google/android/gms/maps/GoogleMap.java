// Stand-in for Google Play services' map: keeps markers, the camera target and zoom, UI settings and the
// info window adapter; renders nothing.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private InfoWindowAdapter infoWindowAdapter;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2f;
    private int nextMarkerId;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, "m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    public void clear() { markers.clear(); }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = update.zoom;
        }
    }

    /**
     * Moves the camera at once with no animation, while the library animates it over time.
     */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public UiSettings getUiSettings() { return uiSettings; }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    public InfoWindowAdapter getInfoWindowAdapter() { return infoWindowAdapter; }

    public List<Marker> getMarkers() { return new ArrayList<>(markers); }

    public LatLng getCameraTarget() { return cameraTarget; }

    public float getCameraZoom() { return cameraZoom; }
}
