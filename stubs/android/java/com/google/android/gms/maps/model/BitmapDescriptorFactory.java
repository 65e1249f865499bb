// Stand-in for Google Play services' BitmapDescriptorFactory: icons from a resource, or the default one.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    /**
     * Works before any map exists, unlike Play services, whose factory needs the maps API
     * initialized first.
     */
    public static BitmapDescriptor fromResource(int resourceId) { return new BitmapDescriptor(resourceId); }

    public static BitmapDescriptor defaultMarker() { return new BitmapDescriptor(0); }
}
