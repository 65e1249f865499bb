/*
 * Fills a grid with badge cards showing name and thumbnail and opens the badge details screen when
 * a card is tapped. A view holder is built and stored in the tag only on first inflation; reused
 * views read it back. Every bind resets the name, the image and the click listener.
 */
package br.com.zennelio.delegates.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zennelio.delegates.activity.ProfileBadgeDetailsActivity;
import br.com.zennelio.delegates.model.Badge;
import br.fenronia.heineken.delegates.R;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ProfileBadgesGridAdapter extends BaseAdapter{
    private List<Badge> mBadges;
    private LayoutInflater mLayoutInflater;
    private Activity mActivity;

    public ProfileBadgesGridAdapter(Activity activity, LayoutInflater layoutInflater, List<Badge> badges) {
        mLayoutInflater = layoutInflater;
        mBadges = badges;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return mBadges.size();
    }

    @Override
    public Object getItem(int i) {
        return mBadges.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids follow list order rather than the badges themselves.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Badge badge = (Badge) getItem(i);

        if(view == null){
            view = mLayoutInflater.inflate(R.layout.profile_badge_cards, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.tv_badge_name);
            viewHolder.image = (ImageView) view.findViewById(R.id.iv_badge_image);

            // Reused views keep this tag, so the getTag below always finds a holder.
            view.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.name.setText(badge.getName());

        // Picasso loads asynchronously into the holder's ImageView and shows the placeholder while
        // loading or after a failure.
        Picasso.with(view.getContext())
                .load(badge.getThumbUrl())
                .placeholder(R.drawable.placeholder_nenhum_badge_perfil)
                .error(R.drawable.placeholder_nenhum_badge_perfil)
                .into(viewHolder.image);

        // A new listener is set on each bind and captures this position's badge, so a recycled
        // card opens the badge it shows now, not the one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, ProfileBadgeDetailsActivity.class);
                // Only the badge id is passed; the details screen gets nothing else from this
                // adapter.
                intent.putExtra(ProfileBadgeDetailsActivity.IE_BADGE_ID, badge.getId());
                mActivity.startActivity(intent);
            }
        });

        return view;
    }

    static class ViewHolder {
        TextView name;
        ImageView image;
    }
}
