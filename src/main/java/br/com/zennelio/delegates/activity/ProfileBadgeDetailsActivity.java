/*
 * Shows badge details in a pager with a dot indicator, opened on a badge chosen by id from the
 * Intent. The badge is loaded from BadgeDao before the adapter is built, since the adapter
 * receives it.
 */
package br.com.zennelio.delegates.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import br.com.zennelio.delegates.adapter.ProfileBadgeDetailsFragmentAdapter;
import br.com.zennelio.delegates.dao.BadgeDao;
import br.com.zennelio.delegates.model.Badge;
import br.fenronia.heineken.delegates.R;

import com.viewpagerindicator.CirclePageIndicator;

public class ProfileBadgeDetailsActivity extends BaseActivity {

	// Extras para fluxo entre telas
	public static final String IE_BADGE_ID        = "IE_BADGE_ID";
	
	// Views
	private CirclePageIndicator mIndicator;
	private ViewPager			mPager;
	
	// Dados
	private ProfileBadgeDetailsFragmentAdapter mAdapter;
	private Badge mChosenBadge;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Chamar o metodo da classe pai
		super.onCreate(savedInstanceState);
		
		this.prepareSimpleActionBar(R.string.badge_detail_label);
		// Preparar a view
		setContentView(R.layout.profile_badge_details);
		
		// Preparar dados
		prepareParameters();
		
		// Adapter de fragments
		mAdapter = new ProfileBadgeDetailsFragmentAdapter(getSupportFragmentManager(), mChosenBadge);
		mPager = (ViewPager)findViewById(R.id.vp_pager);
		mPager.setAdapter(mAdapter);
		
		// Indicator
		mIndicator = (CirclePageIndicator)findViewById(R.id.cpi_indicator);
		mIndicator.setViewPager(mPager);
		// The pager starts on the adapter's start position; with a single page the indicator is
		// hidden, as it would show just one dot.
		mPager.setCurrentItem(mAdapter.getStartPosition());
		if(mAdapter.getCount() == 1) mIndicator.setVisibility(View.GONE);
	}
	
	private void prepareParameters(){
		// Without the extra the id defaults to 0, and that id is looked up in BadgeDao.
		int badge = getIntent().getIntExtra(IE_BADGE_ID, 0);
		mChosenBadge = BadgeDao.getInstance().get(badge);
	}
}
