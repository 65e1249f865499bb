/*
 * Keeps the bars map and the Google Play location client together for one activity. Markers are
 * tracked in a map keyed by point-of-sale id, so re-adding an id replaces its marker instead of
 * stacking a second one. The location client goes through a fixed order: configLocationClient,
 * then connectLocationClient, then requesttUserLocation once the callbacks report the connection,
 * and finally disconnectLocationClient to stop. Each fix passes through a wrapper listener that
 * records it, so getCurrentLocation still has a position after disconnecting.
 */
package br.com.zennelio.delegates.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import br.com.zennelio.delegates.model.Pos;
import br.com.zennelio.delegates.util.Util;
import br.fenronia.heineken.delegates.R;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Wraps the map of the bars and the location client: one marker per point of sale, kept by its id,
 * and the user's location fixes.
 */
public class LocationMapManager {

	/** Interval between fixes asked of the location client, in milliseconds. */
	private static final long LOCATION_INTERVAL = 5000;

	private GoogleMap mGoogleMap;
	private Activity mActivity;
	private LocationClient mLocationClient;

	/** The listener registered with the client; it records each fix before passing it on. */
	private LocationListener mLocationListener;

	/** The last fix received, kept for when the client is disconnected. */
	private Location mLastLocation;

	/**
	 * Maps each id to its marker on mGoogleMap; removeAll clears both together, so no entry points
	 * at a removed marker.
	 */
	private Map<Integer, Marker> mMarkers = new HashMap<Integer, Marker>();

	public LocationMapManager(GoogleMap googleMap, Activity activity) {
		mGoogleMap = googleMap;
		mActivity = activity;
	}

	/**
	 * Distance in metres between two coordinates.
	 */
	public static double calcDistance(double lat1, double lng1, double lat2, double lng2) {
		return Util.calcCoordinateDistance(lat1, lng1, lat2, lng2);
	}

	/**
	 * Metres below 1000 ("850 m"), otherwise kilometres with one decimal and a decimal comma
	 * ("1,2 km").
	 */
	public static String formatDistance(long metres) {
		// 999 gives "999 m"; 1000 gives "1,0 km", and 1250 gives "1,3 km" because the format
		// rounds half up.
		if (metres < 1000) {
			return metres + " m";
		}
		return String.format(new Locale("pt", "BR"), "%.1f km", metres / 1000d);
	}

	public static boolean isGPSProviderEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Checks the GPS provider only, so a device with just network location enabled gets false.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public void configLocationClient(GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		mLocationClient = new LocationClient(mActivity, connectionCallbacks, failedListener);
	}

	/**
	 * The callbacks' onConnected follows once the client is connected.
	 */
	public void connectLocationClient() {
		// Does nothing before configLocationClient or when already connected, so repeated calls
		// are harmless.
		if (mLocationClient != null && !mLocationClient.isConnected()) {
			mLocationClient.connect();
		}
	}

	/**
	 * Stops the fixes asked for by requesttUserLocation, then disconnects.
	 */
	public void disconnectLocationClient() {
		if (mLocationClient != null && mLocationClient.isConnected()) {
			if (mLocationListener != null) {
				mLocationClient.removeLocationUpdates(mLocationListener);
				mLocationListener = null;
			}
			mLocationClient.disconnect();
		}
	}

	/**
	 * Asks the connected client for high-accuracy fixes, delivered to the listener until
	 * disconnectLocationClient.
	 */
	public void requesttUserLocation(final LocationListener listener) {
		// Only one wrapper is registered at a time: a second call removes the first listener's
		// updates before adding the new one. The client must already be configured and connected,
		// because it is used here without a check.
		if (mLocationListener != null) {
			mLocationClient.removeLocationUpdates(mLocationListener);
		}
		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				mLastLocation = location;
				listener.onLocationChanged(location);
			}
		};

		LocationRequest request = LocationRequest.create()
				.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
				.setInterval(LOCATION_INTERVAL);
		mLocationClient.requestLocationUpdates(request, mLocationListener);
	}

	/**
	 * The client's last fix while it is connected, otherwise the last fix received; null before any.
	 */
	public Location getCurrentLocation() {
		Location location = null;
		if (mLocationClient != null && mLocationClient.isConnected()) {
			// getLastLocation can return null even while connected, for example before any fix;
			// that case falls through to mLastLocation.
			location = mLocationClient.getLastLocation();
		}
		return location != null ? location : mLastLocation;
	}

	/**
	 * Replaces the markers on the map with one per point of sale: its name as title and its
	 * address as snippet, which PosMarkerWindow shows.
	 */
	public void addItemsToMap(List<Pos> posList) {
		// GoogleMap.clear also removes anything else drawn on the map, not just these markers. An
		// empty list leaves the map empty.
		removeAll();
		for (Pos pos : posList) {
			MarkerOptions markerOptions = new MarkerOptions()
					.position(new LatLng(pos.getLatitude(), pos.getLongitude()))
					.title(pos.getName())
					.snippet(pos.getAddress())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_bar_encontrado));
			// Two entries with the same id leave only the later marker on the map.
			addMarker(pos.getId(), markerOptions);
		}
	}

	/**
	 * A marker already kept under this id is replaced.
	 */
	public void addMarker(Integer id, MarkerOptions markerOptions) {
		// The new marker is added before the old one is removed; put hands back the replaced
		// marker so it can be taken off the map.
		Marker old = mMarkers.put(id, mGoogleMap.addMarker(markerOptions));
		if (old != null) {
			old.remove();
		}
	}

	public void removeAll() {
		mMarkers.clear();
		mGoogleMap.clear();
	}

	public void animateCamera(LatLng latLng) {
		mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
	}

	public void moveCamera(LatLng latLng, int zoom) {
		// Jumps without animation and sets the zoom, whereas animateCamera keeps the current zoom.
		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
	}
}
