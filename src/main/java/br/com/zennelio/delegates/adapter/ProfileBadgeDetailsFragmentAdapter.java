/*
 * Pages through every badge BadgeDao returns, one details fragment per badge built from its id.
 * getStartPosition finds the page of the badge that was picked so the pager can open there. The
 * badge list is read once, in the constructor.
 */
package br.com.zennelio.delegates.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.zennelio.delegates.dao.BadgeDao;
import br.com.zennelio.delegates.fragment.ProfileBadgesDetailsFragment;
import br.com.zennelio.delegates.model.Badge;

import java.util.List;

public class ProfileBadgeDetailsFragmentAdapter extends FragmentPagerAdapter{
    private List<Badge> mBadges;
    private Badge mChosenBadge;

    public ProfileBadgeDetailsFragmentAdapter(FragmentManager fm, Badge chosenBadge) {
        super(fm);
        this.mChosenBadge = chosenBadge;
        mBadges = BadgeDao.getInstance().getAll();
    }

    @Override
    public Fragment getItem(int position) {
        return ProfileBadgesDetailsFragment.newInstance(mBadges.get(position).getId());
    }

    @Override
    public int getCount() {
        return mBadges.size();
    }

    /**
     * Linear search by equals that takes the first match, so a chosen badge third in the list
     * gives 2; it falls back to 0 when no badge equals the chosen one.
     */
    public int getStartPosition() {
        int position = 0;

        for (int i = 0; i < mBadges.size(); i++) {
            Badge badge = mBadges.get(i);

            if (badge.equals(mChosenBadge)) {
                position = i;
                break;
            }
        }

        return position;
    }
}
