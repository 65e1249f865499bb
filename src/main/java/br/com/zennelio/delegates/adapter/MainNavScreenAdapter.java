/*
 * Supplies the main screen's three tabs, a profile fragment, a point-of-sale map fragment and a
 * rewards fragment, and an icon for each tab for the page indicator. The fragments are created
 * once in the constructor and kept in a list, so getItem hands back the same instances each time.
 */
package br.com.zennelio.delegates.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.zennelio.delegates.fragment.PosMapFragment;
import br.com.zennelio.delegates.fragment.ProfileFragment;
import br.com.zennelio.delegates.fragment.ShowRewardsFragment;
import br.fenronia.heineken.delegates.R;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainNavScreenAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
    /**
     * Icon order must match the order fragments are added in createTabs; adding a tab without
     * adding an icon makes getIconResId go out of bounds.
     */
    private static final int[] ICONS = new int[]{
            R.drawable.button_action_bar_profile,
            R.drawable.button_action_bar_rate,
            R.drawable.button_action_bar_reward
    };
    private List<Fragment> mFragments;

    public MainNavScreenAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        mFragments = new ArrayList<Fragment>();
        createTabs();
    }

    private void createTabs() {
        Fragment fProfile, fPos, fRewards;
        fProfile = new ProfileFragment();
        fPos = new PosMapFragment();
        fRewards = new ShowRewardsFragment();

        mFragments.add(fProfile);
        mFragments.add(fPos);
        mFragments.add(fRewards);
    }

    /**
     * Returns the live list, so callers reach the very tab fragments this adapter serves.
     */
    public List<Fragment> getFragements() {
        return mFragments;
    }

    @Override
    public Fragment getItem(int i) {
        // FragmentPagerAdapter calls this only when no fragment for the position is already held
        // by the FragmentManager.
        return mFragments.get(i);
    }

    @Override
    public int getIconResId(int i) {
        return ICONS[i];
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

}
