// Stand-in for Google Play services' marker icon: a drawable resource id (0: default marker).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) { this.resourceId = resourceId; }

    /**
     * Play services' BitmapDescriptor has no getResourceId, since its descriptors are opaque.
     */
    public int getResourceId() { return resourceId; }
}
