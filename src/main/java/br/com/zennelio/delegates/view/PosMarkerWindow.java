/*
 * Supplies a custom Google Maps marker window by filling one layout, inflated in the constructor,
 * with the marker's title, snippet and distance from a shared location. That location is static,
 * so setCurrentLocation affects every instance and should run before a window is drawn; while it
 * is null the distance row is hidden.
 */
package br.com.zennelio.delegates.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import br.com.zennelio.delegates.location.LocationMapManager;
import br.fenronia.heineken.delegates.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class PosMarkerWindow implements GoogleMap.InfoWindowAdapter {
	
	private static LatLng mCurrentLocation;

	private Context mContext;
	/**
	 * Inflated once and reused for every marker, so each call overwrites the previous marker's
	 * texts.
	 */
	private View mConvertView;
	
	public PosMarkerWindow(Activity activity) {
		this.mContext = activity;
		this.mConvertView = activity.getLayoutInflater().inflate(R.layout.popup_maker, null);
	}
	
	@Override
	public View getInfoContents(Marker marker) {		
		// Never consulted in practice, since getInfoWindow always returns the inflated view for
		// the whole window.
		return null;
	}

	public static void setCurrentLocation(LatLng location) {
		mCurrentLocation = location;
	}

	@Override
	public View getInfoWindow(Marker marker) {

		TextView textName = (TextView)mConvertView.findViewById(R.id.popup_text_name);
		textName.setText(marker.getTitle());
		TextView textAddr = (TextView)mConvertView.findViewById(R.id.popup_text_address);
		textAddr.setText(marker.getSnippet());
		
		// define a distancia
		TextView textDist = (TextView) mConvertView.findViewById(R.id.popup_text_distance);
        if (mCurrentLocation != null) {
        	double distance = LocationMapManager.calcDistance(mCurrentLocation.latitude, mCurrentLocation.longitude, 
        			marker.getPosition().latitude, marker.getPosition().longitude);
        	
        	// Rounded before formatting, e.g. 1234.6 becomes 1235.
        	long distanceMeters = Math.round(distance);
        	
        	textDist.setText(LocationMapManager.formatDistance(distanceMeters) + " " + mContext.getString(R.string.label_popup_marker_distance));
        	textDist.setVisibility(View.VISIBLE);
        } else {
        	// INVISIBLE, unlike GONE, keeps the row's space in the layout.
        	textDist.setVisibility(View.INVISIBLE);
        }

        
        return mConvertView;
	}

}
