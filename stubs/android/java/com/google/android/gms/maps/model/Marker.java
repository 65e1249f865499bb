// Stand-in for Google Play services' Marker: one entry of its map's marker list; remove() takes it off,
// showInfoWindow() only marks it shown.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final String id;
    private final MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(List<Marker> owner, String id, MarkerOptions options) {
        this.owner = owner;
        this.id = id;
        this.options = options;
    }

    public String getId() { return id; }

    /**
     * Reads the options object live, so later changes to it show here, while a Play services
     * marker keeps its own state.
     */
    public LatLng getPosition() { return options.getPosition(); }

    public String getTitle() { return options.getTitle(); }

    public String getSnippet() { return options.getSnippet(); }

    public BitmapDescriptor getIcon() { return options.getIcon(); }

    public void showInfoWindow() { infoWindowShown = true; }

    public boolean isInfoWindowShown() { return infoWindowShown; }

    public void remove() {
        infoWindowShown = false;
        owner.remove(this);
    }
}
