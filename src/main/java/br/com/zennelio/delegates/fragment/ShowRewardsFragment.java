/*
 * Shows the reward catalogue in a grid along with the user's point balance, which the grid adapter
 * also receives. Rewards are fetched once in onActivityCreated. For a signed-in user, points are
 * shown from the cached User first and then refreshed from UserManager. mPoints and mAdapter are
 * shared by the two loads, so the adapter gets the latest points whichever load finishes last:
 * setPoints pushes them to an existing adapter, and a new adapter is built with the current
 * mPoints.
 */
package br.com.zennelio.delegates.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import br.com.zennelio.delegates.adapter.ShowRewardsGridAdapter;
import br.com.zennelio.delegates.manager.ManagerCallBack;
import br.com.zennelio.delegates.manager.ManagerError;
import br.com.zennelio.delegates.manager.RewardManager;
import br.com.zennelio.delegates.manager.UserManager;
import br.com.zennelio.delegates.model.Reward;
import br.com.zennelio.delegates.model.User;
import br.com.zennelio.delegates.util.ErrorAlertUtils;
import br.fenronia.heineken.delegates.R;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ShowRewardsFragment extends Fragment {

	private View view;
	private int mPoints;
	private Activity mActivity;
	private ShowRewardsGridAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.show_rewards, container, false);
		// The instance is not retained, so on recreation with the activity both loads run again.
		setRetainInstance(false);

		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivity = getActivity();

		// Rewards load either way; points are loaded in onResume.
		prepareRewardGrid();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Points are shown only for a signed-in user, and loaded on every resume, so a balance
		// changed meanwhile (by a rating) shows when the user returns.
		if (User.getInstance().isLogged()) {
			preparePoints();
		}
	}

	private void preparePoints() {

		// The cached balance shows at once, before the network value arrives.
		mPoints = User.getInstance().getPoints();
		setPoints();

		UserManager.getPoints(mActivity, new ManagerCallBack() {

			@Override
			public void onSuccess(Object managerResult, boolean updated) {
				mPoints = ((Integer) managerResult).intValue();
				setPoints();

			}

			@Override
			public void onError(ManagerError managerException) {

				ErrorAlertUtils.showError(getActivity(), managerException);

			}
		});

	}

	private void setPoints() {

		TextView tvPoints = (TextView) view.findViewById(R.id.tv_points);
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
		// The grouping separator is forced to a period; for example, 1250 formatted as "1,250"
		// under an English locale shows as "1.250".
		tvPoints.setText(nf.format(mPoints).replace(",", "."));

		if (mAdapter != null) {
			mAdapter.setPoints(mPoints);
		}

	}

	private void prepareRewardGrid() {

		final GridView gvItems = (GridView) view.findViewById(R.id.gv_items);

		RewardManager.getRewards(mActivity, new ManagerCallBack() {

			@Override
			public void onSuccess(Object managerResult, boolean updated) {
				List<Reward> rewards = (List<Reward>) managerResult;

				// The adapter is set once; a later result reuses it through setRewards.
				if (gvItems.getAdapter() == null) {
					gvItems.setAdapter(getRewardsAdapter(rewards));
				} else {
					getRewardsAdapter(rewards).setRewards(rewards);
				}
			}

			@Override
			public void onError(ManagerError managerError) {
				// The alert shows only when an adapter exists, that is, after an earlier load
				// filled the grid; a failed first load leaves the grid empty with no message.
				if (mAdapter != null) {
					ErrorAlertUtils.showError(mActivity, managerError);
				}
			}

		});
	}

	private ShowRewardsGridAdapter getRewardsAdapter(List<Reward> data) {
		if (mAdapter == null) {
			// The adapter takes mPoints as it stands at creation; later changes reach it through
			// setPoints.
			mAdapter = new ShowRewardsGridAdapter(mActivity, mActivity.getLayoutInflater(), data, mPoints);
		}
		return mAdapter;
	}

}
