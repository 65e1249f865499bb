/*
 * Builds a fixed four-page intro in which the first pages are promo screens and the last page is
 * the registration form.
 */
package br.com.zennelio.delegates.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.zennelio.delegates.fragment.PromoFragment;
import br.com.zennelio.delegates.fragment.RegistrationFragment;

public class PromoFragmentAdapter extends FragmentPagerAdapter {
	private static int PROMO_SIZE = 4;

	public PromoFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		
		// With PROMO_SIZE at 4, position 3 gives the registration page and positions 0 to 2 give
		// promo pages made from their position.
		if(position == (PROMO_SIZE-1)){
			return RegistrationFragment.newInstance();
		}else{
			return PromoFragment.newInstance(position);
		}		
	}

	@Override
	public int getCount() {
		return PROMO_SIZE;
	}

}
