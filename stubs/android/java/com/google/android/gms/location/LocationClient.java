// Stand-in for Google Play services' LocationClient: connects asynchronously on the main Looper and takes its
// fixes from the platform's LocationManager (GPS provider), so the host's location drives it.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();
    private final LocationManager locationManager;
    private final ConnectionCallbacks callbacks;
    private boolean connected;

    /**
     * The failed-connection listener is dropped, so onConnectionFailed never fires, while the
     * library reports failed connections through it.
     */
    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    public void connect() {
        handler.post(() -> {
            if (!connected) {
                connected = true;
                callbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connected = false;
        handler.removeCallbacksAndMessages(null);
        for (LocationListener listener : new ArrayList<>(forwarders.keySet())) {
            removeLocationUpdates(listener);
        }
    }

    public boolean isConnected() { return connected; }

    /**
     * Reads only the GPS provider's last fix, while the library gives the fused provider's
     * location.
     */
    public Location getLastLocation() { return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); }

    // A last known GPS fix, if any, is posted as the first update, so a fix set before the request still arrives.
    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        removeLocationUpdates(listener);
        android.location.LocationListener forwarder = listener::onLocationChanged;
        forwarders.put(listener, forwarder);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, forwarder, Looper.getMainLooper());
        Location last = getLastLocation();
        if (last != null) {
            handler.post(() -> {
                if (forwarders.get(listener) == forwarder) {
                    listener.onLocationChanged(last);
                }
            });
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            locationManager.removeUpdates(forwarder);
        }
    }
}
