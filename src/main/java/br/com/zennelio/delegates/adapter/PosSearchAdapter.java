/*
 * Lists point-of-sale search results, each row showing the name and the address followed by the
 * distance from the user's location. The distance is computed for each row in getView through
 * LocationMapManager, rounded to a whole number and formatted there too. Rows are reused when a
 * recycled view is passed in.
 */
package br.com.zennelio.delegates.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.zennelio.delegates.location.LocationMapManager;
import br.com.zennelio.delegates.model.Pos;
import br.fenronia.heineken.delegates.R;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PosSearchAdapter extends BaseAdapter {
	private Context mContext;
	private List<Pos> mPointSaleList = new ArrayList<Pos>();
	/**
	 * getView reads this location's latitude and longitude for every row, so it must be set.
	 */
	private LatLng mUserLocation;

	public PosSearchAdapter(Context context, List<Pos> mPointSaleList, LatLng userlocation) {
		
		mContext = context;
		this.mPointSaleList = mPointSaleList;
		this.mUserLocation = userlocation;
	}

	/**
	 * Empties the same list object the caller passed in.
	 */
	public void clear() {
		mPointSaleList.clear();
	}

	@Override
	public int getCount() {
		return mPointSaleList.size();
	}

	@Override
	public Object getItem(int i) {
		return mPointSaleList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.pos_search_item , null);
		}

		Pos pos = mPointSaleList.get(i);

		TextView tvName = (TextView) view.findViewById(R.id.pos_seach_item_text_name);
		tvName.setText(pos.getName());

		TextView tvDescription = (TextView) view.findViewById(R.id.pos_seach_item_text_address);
		// Distance from the user's location to the point of sale
		double calcDistance = LocationMapManager.calcDistance(this.mUserLocation.latitude, this.mUserLocation.longitude, pos.getLatitude(), pos.getLongitude());
		// Rounds to the nearest whole unit of whatever calcDistance returns, so 1234.6 becomes
		// 1235 before formatting.
		long distance = Math.round(calcDistance);
		String value = LocationMapManager.formatDistance(distance);
		// The address and the formatted distance are joined into one line of text.
		tvDescription.setText(pos.getAddress() + " - a " + value);

		return view;
	}

}
