/*
 * Hosts the three main pages in a ViewPager and keeps the action bar's profile, rate and rewards
 * buttons in step with it. A button click moves the pager to its page, and every page change, from
 * a click or a swipe, marks the matching button selected. The indices 0, 1 and 2 used by PageClick
 * and onPageSelected must match the page order of MainNavScreenAdapter. A rating that comes back
 * with RESULT_OK is recorded in SystemPreferences.
 */
package br.com.zennelio.delegates.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import br.com.zennelio.delegates.adapter.MainNavScreenAdapter;
import br.com.zennelio.delegates.util.SystemPreferences;
import br.fenronia.heineken.delegates.R;

/**
 * Main screen: profile, bars map and rewards pages, switched by the action bar's three buttons
 * and by swiping.
 */
public class MainNavScreenActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	public static final int REQUEST_RATE = 1005;

	private ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The bar comes first: PosMapFragment looks up its search icon from the activity.
		prepareCustomActionBar(ActionBarItem.PROFILE);
		setContentView(R.layout.main_nav_screen);

		mPager = (ViewPager) findViewById(R.id.vp_main_nav);
		mPager.setAdapter(new MainNavScreenAdapter(getSupportFragmentManager()));
		mPager.setOnPageChangeListener(this);

		ibProfile.setOnClickListener(new PageClick(0));
		ibRate.setOnClickListener(new PageClick(1));
		ibRewards.setOnClickListener(new PageClick(2));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A finished or cancelled rating locks the survey; the map page shows it on resume.
		if (requestCode == REQUEST_RATE && resultCode == RESULT_OK) {
			new SystemPreferences(this).lockSurvey(true);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Exactly one button is selected for any position from 0 to 2; a position outside that
		// range leaves all three unselected.
		ibProfile.setSelected(position == 0);
		ibRate.setSelected(position == 1);
		ibRewards.setSelected(position == 2);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class PageClick implements View.OnClickListener {
		private final int mPage;

		private PageClick(int page) {
			mPage = page;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(mPage);
		}
	}
}
