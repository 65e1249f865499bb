/*
 * Shows the promo pages in a full-screen pager with a circle indicator. With IE_SKIP set, the
 * pager opens on its last page; the pager and the indicator layout are exposed through getters.
 */
package br.com.zennelio.delegates.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.LinearLayout;

import br.com.zennelio.delegates.adapter.PromoFragmentAdapter;
import br.fenronia.heineken.delegates.R;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class PromoActivity extends BaseActivity {

	// Extras para fluxo entre telas
	public static final String IE_SKIP        = "IE_SKIP";
	
	private ViewPager mPager;
	private LinearLayout llIndicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Chamar o metodo da classe pai
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, as Android rejects window features once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Preparar a view
		setContentView(R.layout.promo);
		
		// Adapter de fragments
		PromoFragmentAdapter adapter = new PromoFragmentAdapter(getSupportFragmentManager());
		
		mPager = (ViewPager)findViewById(R.id.vp_pager);
		mPager.setAdapter(adapter);
		
		if(getIntent().getBooleanExtra(IE_SKIP, false)){
			// The last index is count - 1: with 4 pages this opens page 3.
			mPager.setCurrentItem(adapter.getCount()-1);
		}
		
		// Indicator
		PageIndicator mIndicator = (CirclePageIndicator)findViewById(R.id.cpi_indicator);
		mIndicator.setViewPager(mPager);
		
		llIndicator = (LinearLayout)findViewById(R.id.ll_indicator);
	}

	/**
	 * Null until onCreate has run.
	 */
	public LinearLayout getIndicator(){
		return llIndicator;
	}

	public ViewPager getPager(){
		return mPager;
	}
}
