/*
 * Pages through a list of badges, one detail view per page with the badge image, name and
 * description. Pages are inflated and filled on demand in instantiateItem and removed in
 * destroyItem. The returned root view is the page key that isViewFromObject compares.
 */
package br.com.zennelio.delegates.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zennelio.delegates.model.Badge;
import br.fenronia.heineken.delegates.R;

import com.squareup.picasso.Picasso;

import java.util.List;

public class BadgesPagerAdapter extends PagerAdapter {

	/**
	 * The constructor keeps the list it is given, so later changes to that list change the page
	 * count.
	 */
	private List<Badge> mBadgeList;
	private Context mContext;

	public BadgesPagerAdapter(Context context, List<Badge> mBadgeList) {
		this.mContext = context;
		this.mBadgeList = mBadgeList;
	}

	@Override
	public int getCount() {
		return mBadgeList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The cast requires the root of the badge detail layout to be a LinearLayout.
		return view == ((LinearLayout) object);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((LinearLayout) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View viewLayout = inflater.inflate(R.layout.badge_detail, null);
		
		Badge badge = mBadgeList.get(position);
		
		ImageView ivImage = (ImageView)viewLayout.findViewById(R.id.iv_image);
		// Picasso loads the image asynchronously; the placeholder shows while loading and stays if
		// the load fails.
		Picasso.with(mContext).load(badge.getImageUrl()).placeholder(R.drawable.placeholder_badge).error(R.drawable.placeholder_badge).into(ivImage);
		
		TextView tvName = (TextView)viewLayout.findViewById(R.id.tv_name);
		tvName.setText(badge.getName());
		
		TextView tvDescription = (TextView)viewLayout.findViewById(R.id.tv_description);
		tvDescription.setText(badge.getDescription());
		
		// Add the newly created View to the ViewPager
		((ViewPager) container).addView(viewLayout, 0);
		// Return the View
		return viewLayout;
	}

}
