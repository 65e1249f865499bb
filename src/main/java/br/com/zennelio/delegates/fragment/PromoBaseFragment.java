/*
 * Base for promo pager pages that hides the activity's page indicator on page index 3 and shows it
 * on every other page.
 */
package br.com.zennelio.delegates.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import br.com.zennelio.delegates.activity.PromoActivity;

public class PromoBaseFragment extends Fragment {

	protected PromoActivity mActivity;

	@Override
	public void setMenuVisibility(final boolean menuVisible){
		super.setMenuVisibility(menuVisible);

		if (menuVisible) {
	        // Pager adapters call setMenuVisibility when a page becomes current, so the indicator
	        // is refreshed on each swipe.
	        onResume();
	    }
	}

	@Override
	public void onResume(){
		super.onResume();
		
		refreshIndicator();
	}
	
	private void refreshIndicator(){
		
		mActivity = (PromoActivity) getActivity();
		
		if(mActivity != null){
			
			if(mActivity.getPager().getCurrentItem() == 3){
				mActivity.getIndicator().setVisibility(View.INVISIBLE);
			} else {
				mActivity.getIndicator().setVisibility(View.VISIBLE);
			}
		}
	}
}
