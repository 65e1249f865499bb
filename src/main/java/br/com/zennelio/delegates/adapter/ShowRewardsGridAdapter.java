/*
 * Backs a grid of reward cards from a list of Reward objects and the user's point balance. For
 * each position, getView either inflates a card or reuses a recycled one, keeping the card's views
 * in a ViewHolder stored as the view's tag. It then fills in the name, loads the image with
 * Picasso, sets the stock and points state, and binds the details button to open
 * ConfirmRedeemRewardsActivity. setPoints and setRewards replace the adapter's state and call
 * notifyDataSetChanged so the grid redraws with the new values.
 */
package br.com.zennelio.delegates.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zennelio.delegates.activity.ConfirmRedeemRewardsActivity;
import br.com.zennelio.delegates.dao.RewardImageDao;
import br.com.zennelio.delegates.model.Reward;
import br.com.zennelio.delegates.model.RewardImage;
import br.fenronia.heineken.delegates.R;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ShowRewardsGridAdapter extends BaseAdapter {
  private LayoutInflater mLayoutInflater;
  private Activity       mActivity;
  private List<Reward>   mRewards;
  /**
   * May be null when the constructor receives null; getView then treats the balance as zero.
   */
  private Integer        mPoints;

  public ShowRewardsGridAdapter(Activity activity, LayoutInflater layoutInflater,
      List<Reward> rewards, Integer points) {
    mLayoutInflater = layoutInflater;
    mActivity = activity;
    mRewards = rewards;
    mPoints = points;
  }

  @Override
  public int getCount() {
    // The rewards list must not be null, since both the grid and setRewards lead here.
    return mRewards.size();
  }

  @Override
  public Object getItem(int position) {
    return mRewards.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final Reward reward = (Reward) getItem(position);
    // Only the first image stored for the reward is used, loaded at SMALL size; a reward with no
    // stored image shows the placeholder.
    RewardImage image = RewardImageDao.getInstance().getFirstByRewardId(reward.getId());
    // Unboxes safely, so a null balance counts as 0. With 0 points, every reward costing more than
    // 0 shows as missing points.
    int points = mPoints == null ? 0 : mPoints;

    if (convertView == null) {
      // Passing the parent with false applies the parent's layout params without attaching the
      // card. The grid attaches the returned view itself.
      convertView = mLayoutInflater.inflate(R.layout.show_rewards_cards, parent, false);

      ViewHolder viewHolder = new ViewHolder();
      viewHolder.name = (TextView) convertView.findViewById(R.id.tv_item_name);
      viewHolder.amount = (TextView) convertView.findViewById(R.id.tv_item_amount);
      viewHolder.info = (TextView) convertView.findViewById(R.id.tv_item_info);
      viewHolder.details = (Button) convertView.findViewById(R.id.bt_item_details);
      viewHolder.detailsOutOfStock =
          (Button) convertView.findViewById(R.id.bt_item_details_out_of_stock);
      viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_item_image);

      // The holder is built only on a fresh inflate. A recycled view already carries one in its
      // tag, which the next step reads back.
      convertView.setTag(viewHolder);
    }

    // show the data
    ViewHolder holder = (ViewHolder) convertView.getTag();
    holder.name.setText(reward.getName());
    Picasso.with(convertView.getContext()).load(image == null ? null : image.getImageUrl(RewardImage.Size.SMALL)).placeholder(R.drawable.placeholder_premios_pequeno)
    .error(R.drawable.placeholder_premios_pequeno).into(holder.image);

    // A positive amount means the reward is in stock. Zero or a negative amount takes the
    // out-of-stock branch instead.
    if (reward.getAmount() > 0) {
      holder.amount.setText(
          mActivity.getString(R.string.show_rewards_amount, String.valueOf(reward.getAmount())));

      // For example, a 500-point reward and a 320-point balance show "missing 180" and disable the
      // button.
      if (points < reward.getPoints()) {
        holder.info.setText(mActivity.getString(R.string.show_rewards_missing_pts,
            String.valueOf(reward.getPoints() - points)));
        holder.info.setVisibility(View.VISIBLE);
        holder.details.setEnabled(false);
      } else {
        // INVISIBLE rather than GONE keeps the info line's space, so the card layout does not
        // shift.
        holder.info.setVisibility(View.INVISIBLE);
        // When the reward costs 0 points and the balance is 0, the button stays disabled even
        // though nothing is missing.
        holder.details.setEnabled(points > 0);
      }
      holder.details.setText(
          mActivity.getString(R.string.show_rewards_item_pts, String.valueOf(reward.getPoints())));
      // Exactly one of the two buttons is visible per branch. Both visibilities are set every time
      // because a recycled card may come from the other branch.
      holder.details.setVisibility(View.VISIBLE);
      holder.detailsOutOfStock.setVisibility(View.GONE);
    } else {
      holder.amount.setText(mActivity.getString(R.string.show_rewards_amount_none));
      holder.info.setVisibility(View.GONE);
      holder.details.setVisibility(View.GONE);
      holder.detailsOutOfStock.setVisibility(View.VISIBLE);
    }

    // The listener is rebound on every call so a recycled card opens the reward it now shows,
    // passed by id under IE_REWARD_ID.
    holder.details.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(mActivity, ConfirmRedeemRewardsActivity.class)
            .putExtra(ConfirmRedeemRewardsActivity.IE_REWARD_ID, reward.getId());
        mActivity.startActivity(intent);
      }
    });
    return convertView;
  }

  /**
   * Caches the card's child views so findViewById runs only when a card is first inflated.
   */
  static class ViewHolder {
    TextView  name;
    TextView  amount;
    TextView  info;
    Button    details;
    Button    detailsOutOfStock;
    ImageView image;
  }

  public void setPoints(int points) {
    // The int is boxed, which replaces any null balance from the constructor.
    this.mPoints = points;
    notifyDataSetChanged();
  }

  public void setRewards(List<Reward> rewards) {
    // Keeps the given list reference as is. It must not be null because getCount calls size on it.
    mRewards = rewards;
    notifyDataSetChanged();
  }
}
