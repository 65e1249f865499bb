/*
 * Shows one badge's image, name and description. newInstance puts the badge id into the arguments,
 * and onCreateView inflates the layout and keeps its root. onActivityCreated then looks the badge
 * up in BadgeDao by that id and fills the views, so the lookup always runs after the view exists.
 */
package br.com.zennelio.delegates.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zennelio.delegates.dao.BadgeDao;
import br.com.zennelio.delegates.model.Badge;
import br.fenronia.heineken.delegates.R;

import com.squareup.picasso.Picasso;

public class ProfileBadgesDetailsFragment extends Fragment {
	
	/**
	 * Argument key for the badge id, written by newInstance and read back by prepareParameters.
	 */
	public static final String IE_BADGE_ID = "IE_BADGE_ID";
	
	private View mView;
	private Badge mBadge;
	
	
	/**
	 * Passing the id through arguments rather than a field lets the framework restore it when the
	 * fragment is recreated.
	 */
	public static ProfileBadgesDetailsFragment newInstance(int badgeId){
		Bundle args = new Bundle();
		args.putInt(IE_BADGE_ID, badgeId);
		
		ProfileBadgesDetailsFragment fragment = new ProfileBadgesDetailsFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.badge_detail, container, false);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		prepareParameters();
		
		//Badge Image
		ImageView ivImage = (ImageView)  mView.findViewById(R.id.iv_image);
		// Picasso loads the image in the background and shows the same placeholder drawable both
		// while loading and on failure.
		Picasso.with(mView.getContext()).load(mBadge.getImageUrl()).
							placeholder(R.drawable.placeholder_badge).
							error(R.drawable.placeholder_badge).
							into(ivImage);
		
		//Name
		TextView tvName = (TextView) mView.findViewById(R.id.tv_name);
		tvName.setText(mBadge.getName());
		
		//Description
		TextView tvDescription = (TextView) mView.findViewById(R.id.tv_description);
		tvDescription.setText(mBadge.getDescription());
				
	}
	
	private void prepareParameters() {
		// A missing key yields 0, which is passed to the DAO unchanged.
		int idBadge = getArguments().getInt(IE_BADGE_ID, 0);
		mBadge = BadgeDao.getInstance().get(idBadge);
	}
	
}
