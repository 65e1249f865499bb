/*
 * Shows a map with points of sale found around the user's position and a list of the ones close
 * enough to be rated. onResume builds the map and location manager on the first resume, and
 * checkProvider connects the location client. onConnected then asks for a position, and
 * onLocationChanged stores it, disconnects and calls loadPos. The search callback puts every
 * result on the map but lists only those within 200 of the user, as measured by
 * LocationMapManager.calcDistance. A stored survey lock time hides the content behind a countdown,
 * and a result from the search screen replaces both map and list with one place.
 */
package br.com.zennelio.delegates.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zennelio.delegates.activity.MainNavScreenActivity;
import br.com.zennelio.delegates.activity.PosQuestionsActivity;
import br.com.zennelio.delegates.activity.PromoActivity;
import br.com.zennelio.delegates.activity.SearchPosActivity;
import br.com.zennelio.delegates.adapter.PosListAdapter;
import br.com.zennelio.delegates.analytics.Analytics;
import br.com.zennelio.delegates.location.LocationMapManager;
import br.com.zennelio.delegates.manager.ManagerCallBack;
import br.com.zennelio.delegates.manager.ManagerError;
import br.com.zennelio.delegates.manager.PosManager;
import br.com.zennelio.delegates.model.Pos;
import br.com.zennelio.delegates.model.User;
import br.com.zennelio.delegates.util.GUIUtils;
import br.com.zennelio.delegates.util.SystemPreferences;
import br.com.zennelio.delegates.view.PosMarkerWindow;
import br.fenronia.heineken.delegates.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This class represents the Search POS by Map Fragment.
 */
public class PosMapFragment extends Fragment implements LocationListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, SwipeRefreshLayout.OnRefreshListener,
		PosListAdapter.OnRateButtonClick {
	
	/**
	 * Request code for the SearchPosActivity result.
	 */
	private final static int REQUEST_SEARCH = 1001;
	
	/** The pos list. */
	private List<Pos> mPosList;
	
	/** The pos marker window. */
	private PosMarkerWindow mPosMarkerWindow;
	
	/** The current location. */
	private LatLng mUserLatLng;

	/** The map fragment.*/
	private SupportMapFragment mMapFragment;

	/** The google map.*/
	private GoogleMap mGoogleMap;

	/** The location map manager. */
	private LocationMapManager mLocationMapManager;

	/** The system preferences. */
	private SystemPreferences mSystemPreferences;

	/** The survey count down timer. */
	private SurveyCountDownTimer mSurveyCountDownTimer;

	/** The swipe refresh list layout. */
	private SwipeRefreshLayout mSwipeRefreshListLayout;

	/** The pOS list view. */
	private ListView mPOSListView;

	/** The pOS list adapter. */
	private PosListAdapter mPOSListAdapter;

	/** The main view. */
	private View mMainView;

	/** The button that focus the map in the current location. */
	private View mBtnLocation;

	/** Check if the list is refreshing. */
	private boolean mIsRefreshing = false;
	
	/**
	 * True until the first position arrives; while true, onStart checks the provider again, and
	 * checkProvider sets it back to true whenever it connects the location client.
	 */
	private boolean mShouldLoadLocation = true;

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent; the view is kept so later callbacks can look up the child
		// views.
		mMainView = inflater.inflate(R.layout.pos_map_layout, null);
		return mMainView;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mSystemPreferences = new SystemPreferences(getActivity());
		mPosMarkerWindow = new PosMarkerWindow(getActivity());

		mSwipeRefreshListLayout = (SwipeRefreshLayout) mMainView.findViewById(R.id.bar_map_swipe_refresh);
		mSwipeRefreshListLayout.setOnRefreshListener(this);
		mSwipeRefreshListLayout.setColorScheme(
		      R.color.green_default,
			  R.color.white,
			  R.color.green_default,
		      R.color.white);
		
		mPOSListView = (ListView) mMainView.findViewById(R.id.bar_map_list);
		mPOSListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The pull-to-refresh gesture is allowed only when the first visible row starts at
				// or below the top edge, so that scrolling the list upward is not taken as a
				// refresh. For example, a first row at top -30 disables it, and an empty list
				// counts as 0 and enables it.
				int top = (mPOSListView == null || mPOSListView.getChildCount() == 0) ? 0 : mPOSListView.getChildAt(0).getTop();
				mSwipeRefreshListLayout.setEnabled(top >= 0);
			}
		});
		
		mBtnLocation = mMainView.findViewById(R.id.bar_map_btn_location);
		mBtnLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until a first position has arrived.
				if (mUserLatLng != null) {
					mLocationMapManager.animateCamera(new LatLng(mUserLatLng.latitude, mUserLatLng.longitude));
				}
			}
		});
		
		// This icon belongs to the activity's layout, and onLocationChanged makes it visible once
		// mUserLatLng holds a position, which this click sends to the search screen.
		getActivity().findViewById(R.id.iv_bar_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), SearchPosActivity.class);
				it.putExtra("lat", mUserLatLng.latitude);
				it.putExtra("lon", mUserLatLng.longitude);
				startActivityForResult(it, REQUEST_SEARCH);
			}
		});

		// The child fragment manager still holds the map fragment after the fragment is recreated,
		// so a new one is added only when none is found. The GoogleMap itself is taken from it in
		// onResume.
		FragmentManager fm = getChildFragmentManager();
		mMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.bar_map);

		if (mMapFragment == null) {
			mMapFragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.bar_map, mMapFragment).commit();
		}
	}
	
	/**
	 * Checks if the location client was initialized and has a valid user location.
	 * @return <code>true</code> if has, <code>false</code> otherwise.
	 */
	public boolean hasUserLocation() {
		// Checks the manager's own current location, not mUserLatLng, so the two can differ before
		// the first callback.
		boolean hasUserLoaction = false;
		
		if (mLocationMapManager != null && mLocationMapManager.getCurrentLocation() != null) {
			hasUserLoaction = true;
		}
		
		return hasUserLoaction;
	}
	
	/**
	 * Gets the user location.
	 * @return The user location.
	 */
	public LatLng getUserLocation() {
		return mUserLatLng;
	}

	/**
	 * Checks if the user has enabled the GPS service of the device.
	 */
	private void checkProvider() {
		// With GPS off, the provider-disabled panel is shown and the list and markers are cleared.
		// With GPS on, the loading text is shown and the client is connected. At the first onStart
		// the manager is still null, so only the views change; onResume then calls this again
		// after creating the manager.
		if (!LocationMapManager.isGPSProviderEnabled(getActivity())) {
			mMainView.findViewById(R.id.bar_map_text_loading).setVisibility(View.GONE);
			mMainView.findViewById(R.id.bar_map_layout_provider_disabled).setVisibility(View.VISIBLE);
			mMainView.findViewById(R.id.bar_map_image_locais).setVisibility(View.GONE);
			mMainView.findViewById(R.id.bar_map_text_pull_message).setVisibility(View.GONE);
			mBtnLocation.setVisibility(View.VISIBLE);
			mSwipeRefreshListLayout.setVisibility(View.GONE);

			if (mPOSListAdapter != null) {
				mPOSListAdapter.clear();
				mPOSListAdapter.notifyDataSetChanged();
			}
			
			if (mLocationMapManager != null) {
				mLocationMapManager.removeAll();
			}
			
		} else {
			mMainView.findViewById(R.id.bar_map_text_loading).setVisibility(View.VISIBLE);
			mMainView.findViewById(R.id.bar_map_layout_provider_disabled).setVisibility(View.GONE);
			mSwipeRefreshListLayout.setVisibility(View.VISIBLE);
			
			if (mLocationMapManager != null) {
				mShouldLoadLocation = true;
				mLocationMapManager.connectLocationClient();
			}
		}
	}

	/**
	 * Loads the bars related to the user location.
	 */
	private void loadPos() {
		// Without a position this does nothing. mIsRefreshing stays true until either callback, so
		// onRefresh cannot start a second search over a running one.
		if (mUserLatLng != null) {
			mIsRefreshing = true;
			
			PosManager.searchPos(getActivity(), mUserLatLng, null, null, new ManagerCallBack() {
				
				@Override
				public void onSuccess(Object managerResult, boolean updated) {
					mMainView.findViewById(R.id.bar_map_text_loading).setVisibility(View.GONE);
					mMainView.findViewById(R.id.bar_map_image_locais).setVisibility(View.VISIBLE);
					mBtnLocation.setVisibility(View.VISIBLE);
					mIsRefreshing = false;
					mSwipeRefreshListLayout.setRefreshing(false);
					
					mPosList = (List<Pos>) managerResult;
					if (mPosList != null && !mPosList.isEmpty()) {
						mMainView.findViewById(R.id.bar_map_pos_not_found).setVisibility(View.GONE);
						mMainView.findViewById(R.id.bar_map_list).setVisibility(View.VISIBLE);
						mMainView.findViewById(R.id.bar_map_swipe_refresh).setVisibility(View.VISIBLE);
						mMainView.findViewById(R.id.bar_map_pull_layout).setVisibility(View.VISIBLE);
						mMainView.findViewById(R.id.bar_map_text_pull_message).setVisibility(View.VISIBLE);
						
						// All results become markers, but only those within 200 go into the list.
						// For example, places at 150 and 350 give two markers and one row.
						mLocationMapManager.addItemsToMap(mPosList);
						
						List<Pos> posSurveysList = new ArrayList<Pos>();
						for (Pos pos : mPosList) {
							if(LocationMapManager.calcDistance(mUserLatLng.latitude, mUserLatLng.longitude, pos.getLatitude(), pos.getLongitude()) <= 200d) {
								posSurveysList.add(pos);
							}
						}

						mPOSListAdapter = new PosListAdapter(getActivity(), posSurveysList, PosMapFragment.this);
						mPOSListView.setAdapter(mPOSListAdapter);
						
						// Results that all lie beyond 200 still show as markers, while the
						// not-found message takes the place of the list.
						if (posSurveysList.isEmpty()) {
							showPDVNotFound();
						}
					} else {
						showPDVNotFound();
					}
				}
				
				@Override
				public void onError(ManagerError managerError) {
					// Shows the not-found message and hides the list, but the markers from an
					// earlier search stay on the map.
					mIsRefreshing = false;
					mSwipeRefreshListLayout.setRefreshing(false);
					mMainView.findViewById(R.id.bar_map_pos_not_found).setVisibility(View.VISIBLE);
					mMainView.findViewById(R.id.bar_map_list).setVisibility(View.GONE);
					mMainView.findViewById(R.id.bar_map_text_loading).setVisibility(View.GONE);
					mMainView.findViewById(R.id.bar_map_image_locais).setVisibility(View.VISIBLE);
					mMainView.findViewById(R.id.bar_map_text_pull_message).setVisibility(View.VISIBLE);
					mBtnLocation.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The search screen returns the chosen place as a serialized Pos under "extra_pos".
		if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK) {
			Pos pos = (Pos) data.getSerializableExtra("extra_pos");
			
			// The search result replaces both the map markers and the list with this single place.
			// The nearby list is dropped, so onResume, which runs next, keeps this place; a refresh
			// searches nearby again.
			mPosList = null;
			mLocationMapManager.removeAll();
			if (mPOSListAdapter != null) {
				mPOSListAdapter.clear();
				mPOSListAdapter.notifyDataSetChanged();
			}
			
			List<Pos> posSurveysList = new ArrayList<Pos>();
			posSurveysList.add(pos);
			mPOSListAdapter = new PosListAdapter(getActivity(), posSurveysList, PosMapFragment.this);
			mPOSListView.setAdapter(mPOSListAdapter);
			
			// The chosen place is drawn with its own icon, and the camera jumps to it at zoom 16.
			MarkerOptions markerOpt = new MarkerOptions().position(new LatLng(pos.getLatitude(), pos.getLongitude()));
			markerOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_bar_encontrado));
			markerOpt.title(pos.getName());
			mLocationMapManager.addMarker(pos.getId(), markerOpt);
			mLocationMapManager.moveCamera(new LatLng(pos.getLatitude(), pos.getLongitude()), 16);
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Only the first resume builds the map and the location manager; later resumes reuse them,
		// and onStart alone checks the provider.
		if (mGoogleMap == null) {
			mGoogleMap = mMapFragment.getMap();
			mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
			mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
			mGoogleMap.getUiSettings().setCompassEnabled(false);
			mGoogleMap.setInfoWindowAdapter(new PosMarkerWindow(getActivity()));

			mLocationMapManager = new LocationMapManager(mGoogleMap, getActivity());
			mLocationMapManager.configLocationClient(this, this);
			
			checkProvider();
		}

		// Check if is Locked
		long timeout = mSystemPreferences.getSurveyLockTimeout();
		// The lock time is an absolute time in milliseconds. While it is still ahead, the content
		// is hidden and a timer runs for the time left with one tick per minute. For example, a
		// lock ending 90 minutes from now gives 5,400,000 ms.
		if (timeout > 0 && timeout > System.currentTimeMillis()) {
			mMainView.findViewById(R.id.bar_map_lock_layout_content).setVisibility(View.VISIBLE);
			mMainView.findViewById(R.id.bar_map_layout_content).setVisibility(View.GONE);

			if (mSurveyCountDownTimer == null) {
				long future = timeout - System.currentTimeMillis();
				mSurveyCountDownTimer = new SurveyCountDownTimer(future, 60000);
				mSurveyCountDownTimer.start();
			}
		} else {
			// The lock has run out, so the stored lock is cleared.
			mSystemPreferences.lockSurvey(false);
			mMainView.findViewById(R.id.bar_map_lock_layout_content).setVisibility(View.GONE);
			mMainView.findViewById(R.id.bar_map_layout_content).setVisibility(View.VISIBLE);
			
			// The list is rebuilt with the same 200 limit used in loadPos. mPosList is set only
			// after a position is known, so mUserLatLng is set here; after a search result
			// mPosList is null and the single listed place is kept.
			if (mPosList != null && !mPosList.isEmpty()) {
				mMainView.findViewById(R.id.bar_map_text_loading).setVisibility(View.GONE);
				mMainView.findViewById(R.id.bar_map_image_locais).setVisibility(View.VISIBLE);
				mMainView.findViewById(R.id.bar_map_pos_not_found).setVisibility(View.GONE);
				mMainView.findViewById(R.id.bar_map_swipe_refresh).setVisibility(View.VISIBLE);
				mMainView.findViewById(R.id.bar_map_pull_layout).setVisibility(View.VISIBLE);
				mMainView.findViewById(R.id.bar_map_text_pull_message).setVisibility(View.VISIBLE);
				
				List<Pos> posSurveysList = new ArrayList<Pos>();
				for (Pos pos : mPosList) {
					if(mLocationMapManager.calcDistance(mUserLatLng.latitude, mUserLatLng.longitude, pos.getLatitude(), pos.getLongitude()) <= 200d) {
						posSurveysList.add(pos);
					}
				}
				
				mPOSListAdapter = new PosListAdapter(getActivity(), posSurveysList, PosMapFragment.this);
				mPOSListView.setAdapter(mPOSListAdapter);
				mPOSListAdapter.notifyDataSetChanged();
			}

			// A timer left from an earlier lock is stopped once the lock is over.
			if (mSurveyCountDownTimer != null) {
				mSurveyCountDownTimer.cancel();
				mSurveyCountDownTimer = null;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The countdown stops with the screen; onResume starts a new one for the time left.
		if (mSurveyCountDownTimer != null) {
			mSurveyCountDownTimer.cancel();
			mSurveyCountDownTimer = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Once a position has arrived, later starts do not reconnect, and pull-to-refresh searches
		// again from the stored position.
		if(mShouldLoadLocation) {
			checkProvider();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The client is connected in checkProvider and disconnected here when the screen stops.
		mLocationMapManager.disconnectLocationClient();
	}

	// ------------------------------------------------------------------------
	// SYSTEM CALLBACKS
	// ------------------------------------------------------------------------

	@Override
	public void onConnected(Bundle connectionHint) {
		// Asks the manager for a position, with this fragment as the listener that receives it.
		mLocationMapManager.requesttUserLocation(this);
	}

	@Override
	public void onDisconnected() {
		mLocationMapManager.disconnectLocationClient();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only one fix is used: the client is disconnected right away, so later moves of the
		// device do not update mUserLatLng.
		mUserLatLng = new LatLng(location.getLatitude(), location.getLongitude());
		PosMarkerWindow.setCurrentLocation(mUserLatLng);
		mLocationMapManager.disconnectLocationClient();
		// Shows the spinner that the search callbacks hide again.
		mSwipeRefreshListLayout.setRefreshing(true);
		mShouldLoadLocation = false;
		getActivity().findViewById(R.id.iv_bar_search).setVisibility(View.VISIBLE);
		
		// Search for point of sales related to this location.
		loadPos();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	// ------------------------------------------------------------------------
	// Implements SwipeRefreshLayout.OnRefreshListener
	// ------------------------------------------------------------------------
	@Override
	public void onRefresh() {
		// A pull during a running search is ignored. A pull before any position makes loadPos do
		// nothing, and the loading text stays shown.
		if (!mIsRefreshing) {
			// Reloads the point of sales for the current location.
			mMainView.findViewById(R.id.bar_map_image_locais).setVisibility(View.GONE);
			mMainView.findViewById(R.id.bar_map_text_pull_message).setVisibility(View.GONE);
			mMainView.findViewById(R.id.bar_map_text_loading).setVisibility(View.VISIBLE);
			mBtnLocation.setVisibility(View.GONE);
			loadPos();
		}
	}
	
	// ------------------------------------------------------------------------
	// Implements PosListAdapter.OnRateButtonClick
	// ------------------------------------------------------------------------
	@Override
	public void onRateClick(View v) {
		// A logged-in user opens the rating screen for the tapped row. getPositionForView maps the
		// pressed button to its row. The request goes through the activity, so the REQUEST_RATE
		// result reaches the activity and not this fragment.
		if (User.getInstance().isLogged()) {
			Pos barPos = (Pos) mPOSListAdapter.getItem(mPOSListView.getPositionForView(v));
			
			Analytics.startRatingTime();
			Analytics.sendRatingPosPerState(barPos.getState());
			
			Intent intent = new Intent(getActivity(), PosQuestionsActivity.class);
			intent.putExtra("extra_pos", barPos);
			getActivity().startActivityForResult(intent, MainNavScreenActivity.REQUEST_RATE);
		} else {
			// A guest gets a dialog where OK opens PromoActivity with the skip flag and closes the
			// current activity, while "no" has no listener and only closes the dialog.
			GUIUtils.showAlertDialog(getActivity(), R.string.profile_register_title, R.string.profile_register_description, R.string.label_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(getActivity(), PromoActivity.class);
							intent.putExtra(PromoActivity.IE_SKIP, true);
							startActivity(intent);
							getActivity().finish();
						}
					}, R.string.label_no, null);
		}
	}

	// ------------------------------------------------------------------------
	// AUXILIAR METHODS
	// ------------------------------------------------------------------------

	private void showPDVNotFound() {
		// Only hides the list area; the markers on the map stay.
		mMainView.findViewById(R.id.bar_map_pos_not_found).setVisibility(View.VISIBLE);
		mMainView.findViewById(R.id.bar_map_swipe_refresh).setVisibility(View.GONE);
		mMainView.findViewById(R.id.bar_map_pull_layout).setVisibility(View.GONE);
	}

	// ------------------------------------------------------------------------
	// PRIVATE CLASS
	// ------------------------------------------------------------------------

	private class SurveyCountDownTimer extends CountDownTimer {
		/**
		 * Built in onResume with the time left until the lock ends, and cancelled in onPause or
		 * once the lock is over.
		 */
		private SurveyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole hours and the minutes left over, both rounded down. For example,
			// 5,400,000 ms gives 1 hour and 90 - 60 = 30 minutes.
			TextView txtHours = (TextView) mMainView.findViewById(R.id.bar_map_text_hour);
			TextView txtMinutes = (TextView) mMainView.findViewById(R.id.bar_map_text_minutes);
			txtHours.setText(String.valueOf(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)));
			txtMinutes.setText(String.valueOf(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
					- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))));
		}

		@Override
		public void onFinish() {
			// Unlocks the survey and shows the content again, but does not start a new search.
			mSystemPreferences.lockSurvey(false);
			mMainView.findViewById(R.id.bar_map_lock_layout_content).setVisibility(View.GONE);
			mMainView.findViewById(R.id.bar_map_layout_content).setVisibility(View.VISIBLE);
		}
	}

	

}
