// Stand-in for Google Play services' LocationRequest: the updates' interval (ms); priority is ignored.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;

    public static LocationRequest create() { return new LocationRequest(); }

    public LocationRequest setPriority(int priority) { return this; }

    public LocationRequest setInterval(long millis) { this.interval = millis; return this; }

    public long getInterval() { return interval; }
}
