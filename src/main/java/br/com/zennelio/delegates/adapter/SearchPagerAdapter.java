/*
 * Feeds a ViewPager from a fixed list of SearchPosFragment pages, and each fragment computes its
 * own title from the stored context. Page count and order are exactly those of the list, so a
 * caller that changes the list afterwards must notify the pager.
 */
package br.com.zennelio.delegates.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.zennelio.delegates.fragment.SearchPosFragment;

import java.util.List;

/**
 * One page per search tab, titled by the tab itself for the TabPageIndicator.
 */
public class SearchPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;
    private List<SearchPosFragment> mFragments;

    public SearchPagerAdapter(Context context, FragmentManager fragmentManager, List<SearchPosFragment> fragments) {
        super(fragmentManager);
        mContext = context;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragments.get(position).getPagerTitle(mContext);
    }
}
