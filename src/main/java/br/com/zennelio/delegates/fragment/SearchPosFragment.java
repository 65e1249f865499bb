/*
 * Searches points of sale by name or by address as text changes, and hands the tapped one back to
 * the host activity as "extra_pos" with RESULT_OK. The fragment is a TextWatcher attached to a
 * text field outside its own layout. Text changes while selected, or setSelected bringing new
 * words, call startSearch. startSearch records the words and posts a SearchRunnable after a delay,
 * removing any earlier one, so only the last change within the delay sends a request. The runnable
 * picks the name or address parameter by mSearchType and fills the list, or a not-found message,
 * from PosManager's answer. The progress bar, list and message views are swapped between the
 * searching, results and empty states.
 */
package br.com.zennelio.delegates.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.zennelio.delegates.adapter.PosSearchAdapter;
import br.com.zennelio.delegates.analytics.Analytics;
import br.com.zennelio.delegates.manager.ManagerCallBack;
import br.com.zennelio.delegates.manager.ManagerError;
import br.com.zennelio.delegates.manager.PosManager;
import br.com.zennelio.delegates.model.Pos;
import br.com.zennelio.delegates.util.ErrorAlertUtils;
import br.fenronia.heineken.delegates.R;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class SearchPosFragment extends Fragment implements TextWatcher {

	/**
	 * With a minimum of 1, any non-empty text can start a search.
	 */
	private static final int MIN_WORD_LENGTH = 1;
	/**
	 * A delay in milliseconds that restarts with each change: typing "bar" quickly sends one
	 * request for "bar" about 1.3 seconds after the last key.
	 */
	private static final int REQUEST_TIME_OUT = 1300;

	public static final int TAB_TYPE_NAME = 0;
	public static final int TAB_TYPE_ADDRESS = 1;

	private View mMainView;

	private ListView mListResults;
	private PosSearchAdapter mPosSearchAdapter;
	private LatLng mUserLocation;
	private ProgressBar mProgressBar;
	private SearchRunnable mSearchRunnable;
	private Handler mHandler;
	private String mCurrentWords;
	/**
	 * Set through setSelected; while false, text changes clear the list without searching.
	 */
	private boolean mIsSelected;
	private int mSearchType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.search_list_layout, container, false);
		return mMainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListResults = (ListView) mMainView.findViewById(R.id.search_list_results);
		mListResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Pos pointSales = (Pos) mPosSearchAdapter.getItem(position);
				Intent intent = new Intent();
				// The chosen Pos goes back to the caller under "extra_pos", and the host closes.
				intent.putExtra("extra_pos", pointSales);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});

		mProgressBar = (ProgressBar) mMainView.findViewById(R.id.search_progress);

		// A location is used only when both extras are present; otherwise mUserLocation stays null
		// and is passed as null to the search and the adapter.
		if (getActivity().getIntent().hasExtra("lat") && getActivity().getIntent().hasExtra("lon")) {
			mUserLocation = new LatLng(getActivity().getIntent().getDoubleExtra("lat", 0),
					getActivity().getIntent().getDoubleExtra("lon", 0));
		}
		// Created on the main thread, so the delayed runnable and its view changes run there.
		mHandler = new Handler();
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int before, int after) {

	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable text) {

		if (mPosSearchAdapter != null) {
			// Old results are cleared on every change, even when no new search starts.
			mPosSearchAdapter.clear();
		}

		if (text.toString().length() >= MIN_WORD_LENGTH && mIsSelected) {
			startSearch(text.toString());
		} else if (mProgressBar.getVisibility() == View.VISIBLE) {
			mProgressBar.setVisibility(View.GONE);
			mListResults.setVisibility(View.VISIBLE);
		}

	}

	public void setSearchType(int searchType) {
		mSearchType = searchType;
	}

	public void setSelected(boolean isSelected, String currentWords) {
		mIsSelected = isSelected;
		// A search starts only when the words differ from the last search: switching back with the
		// same "rua" keeps the earlier results. This check does not depend on isSelected.
		if (currentWords != null && currentWords.length() >= MIN_WORD_LENGTH
				&& (mCurrentWords == null || !mCurrentWords.equals(currentWords))) {
			startSearch(currentWords);
		}

	}

	public void clearData() {

		if (mPosSearchAdapter != null) {
			mPosSearchAdapter.clear();
			mPosSearchAdapter.notifyDataSetChanged();
		}

		mProgressBar.setVisibility(View.GONE);
		mListResults.setVisibility(View.VISIBLE);
		mMainView.findViewById(R.id.search_layout_message).setVisibility(View.GONE);

	}

	private void startSearch(String words) {
		// The runnable reads mCurrentWords when it fires, not when it is posted; because each call
		// replaces the pending runnable, the two match.
		mCurrentWords = words;

		mProgressBar.setVisibility(View.VISIBLE);
		mListResults.setVisibility(View.GONE);
		mMainView.findViewById(R.id.search_layout_message).setVisibility(View.GONE);

		if (mSearchRunnable != null) {
			// Removing the pending runnable is what limits the requests to the last change.
			mHandler.removeCallbacks(mSearchRunnable);
		}

		mSearchRunnable = new SearchRunnable();
		mHandler.postDelayed(mSearchRunnable, REQUEST_TIME_OUT);
	}

	/**
	 * A search still waiting for its delay, or still on its way, is dropped with the view, so no
	 * search runs or answers once the screen is gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mHandler.removeCallbacks(mSearchRunnable);
		PosManager.cancelCurrentRequest();
	}

	public String getPagerTitle(Context context) {
		String title;
		// Any type other than TAB_TYPE_NAME gets the address title.
		if (mSearchType == TAB_TYPE_NAME) {
			title = context.getString(R.string.label_bar);
		} else {
			title = context.getString(R.string.label_address);
		}

		return title;
	}

	public class SearchRunnable implements Runnable {

		@Override
		public void run() {
			String searchParam = null;
			String searchAddress = null;

			// Exactly one of the two parameters is set, the other stays null, and the analytics
			// type follows the same choice.
			if (mSearchType == TAB_TYPE_ADDRESS) {
				searchAddress = mCurrentWords;
				Analytics.sendRatingSearch(Analytics.AddressType.STREET);
			} else {
				searchParam = mCurrentWords;
				Analytics.sendRatingSearch(Analytics.AddressType.BAR);
			}

			PosManager.searchPos(getActivity(), mUserLocation, searchParam, searchAddress, new ManagerCallBack() {

				@Override
				public void onSuccess(Object managerResult, boolean updated) {
					List<Pos> pointSales = (List<Pos>) managerResult;

					mProgressBar.setVisibility(View.GONE);

					if (pointSales != null && pointSales.size() > 0) {

						// A new adapter is built for each result set; this is the adapter that
						// afterTextChanged and clearData empty.
						mPosSearchAdapter = new PosSearchAdapter(getActivity(), pointSales, mUserLocation);
						mListResults.setAdapter(mPosSearchAdapter);
						mListResults.setVisibility(View.VISIBLE);

					} else {
						mMainView.findViewById(R.id.search_layout_message).setVisibility(View.VISIBLE);
						TextView textMessage = (TextView) mMainView.findViewById(R.id.search_text_message_result);
						if (mSearchType == TAB_TYPE_NAME) {
							// The not-found message embeds the searched words.
							textMessage.setText(getString(R.string.label_search_not_found, mCurrentWords));
						} else {
							textMessage
									.setText(getString(R.string.label_search_not_found_address, mCurrentWords));
						}
					}

				}

				@Override
				public void onError(ManagerError managerException) {
					mProgressBar.setVisibility(View.GONE);
					mListResults.setVisibility(View.VISIBLE);
					ErrorAlertUtils.showError(getActivity(), managerException);
				}
			});
		}

	}

}
