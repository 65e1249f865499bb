/*
 * Searches points of sale by name or by address in two tabs that share one search box. Both
 * SearchPosFragment instances listen to the EditText, so each keystroke reaches both. The pager
 * callback tells each fragment whether it is the selected tab and passes the current query. The
 * clear button empties the box and both fragments' data.
 */
package br.com.zennelio.delegates.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zennelio.delegates.adapter.SearchPagerAdapter;
import br.com.zennelio.delegates.fragment.SearchPosFragment;
import br.fenronia.heineken.delegates.R;

import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SearchPosActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager					mViewPager;
	private SearchPagerAdapter			mSearchPagerAdapter;
	private TabPageIndicator			mPageIndicator;
	private List<SearchPosFragment>		mPosFragments;
	private SearchPosFragment			mSearchNameFragment;
	private SearchPosFragment			mSearchAddrFragment;
	
	private EditText					mEditSearch;
	private ImageView					mBtnClear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.search_pos);
		
		// Busca por nome (0) e por endereco (1)
		mSearchNameFragment = new SearchPosFragment();
		mSearchNameFragment.setSearchType(SearchPosFragment.TAB_TYPE_NAME);
		// The name tab is page 0 and is shown first, so it starts selected with no query; the
		// address tab waits for onPageSelected.
		mSearchNameFragment.setSelected(true, null);
		mSearchAddrFragment = new SearchPosFragment();
		mSearchAddrFragment.setSearchType(SearchPosFragment.TAB_TYPE_ADDRESS);
		
		// ADICIONAR OS FRAGMENTS
		mPosFragments = new ArrayList<SearchPosFragment>();
		// List order sets page positions: name at 0 and address at 1, matching the cases in
		// onPageSelected.
		mPosFragments.add(mSearchNameFragment);
		mPosFragments.add(mSearchAddrFragment);
		mSearchPagerAdapter = new SearchPagerAdapter(this, getSupportFragmentManager(), mPosFragments);

		// TABS E PAGER...
		mViewPager			= (ViewPager)findViewById(R.id.search_pos_pager);
		mViewPager.setAdapter(mSearchPagerAdapter);
		
		mPageIndicator 		= (TabPageIndicator)findViewById(R.id.search_pos_indicator);
		mPageIndicator.setViewPager(mViewPager);
		// setViewPager makes the indicator the pager's own listener, so page events reach this
		// activity through the indicator.
		mPageIndicator.setOnPageChangeListener(this);
		
		// Runs after setViewPager, once the indicator has built its tab views.
		this.changeTabFont();
		
		// EDIT E BTN CLEAR...
		mEditSearch			= (EditText)findViewById(R.id.search_pos_edit);
		mEditSearch.addTextChangedListener(mSearchNameFragment);
		mEditSearch.addTextChangedListener(mSearchAddrFragment);
		mBtnClear			= (ImageView)findViewById(R.id.search_pos_btn_clear);
		mBtnClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// RESETAR BUSCA, LIMPAR TUDO...
				mEditSearch.setText("");
				mSearchNameFragment.clearData();
				mSearchAddrFragment.clearData();
			}
		});
	}

	private void changeTabFont(){		
	    // Child 0 of the indicator is the layout that holds the tabs; only its TextView children
	    // get the font.
	    ViewGroup mainViewGroup = (ViewGroup) mPageIndicator.getChildAt(0);
	    
	    for (int j = 0; j < mainViewGroup.getChildCount(); j++) {
	        View mainViewChild = mainViewGroup.getChildAt(j);
	        if (mainViewChild instanceof TextView) {
			    // The typeface is loaded from assets again for each tab.
			    Typeface font = Typeface.createFromAsset(getAssets(), "fonts/FuturaBT-MediumCondensed.ttf");
			    ((TextView)mainViewChild).setTypeface(font);
			}
	    }
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Positions other than 0 and 1 are ignored; each case selects one fragment and deselects
		// the other, both with the current query.
		switch (position) {
		case 0:
			mSearchNameFragment.setSelected(true, mEditSearch.getText().toString());
			mSearchAddrFragment.setSelected(false, mEditSearch.getText().toString());
			break;
		case 1:
			mSearchAddrFragment.setSelected(true, mEditSearch.getText().toString());
			mSearchNameFragment.setSelected(false, mEditSearch.getText().toString());
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
