/*
 * Serves the reward list in up to two deliveries: cached rows from RewardDao first, if there are
 * any, and then the server result once it has replaced the local tables. The callback's onSuccess
 * can therefore run twice, first with fromServer false and then with true, and a server error
 * reaches onError after any cached delivery. Rewards and their image URLs are stored through
 * separate DAOs, linked by reward id.
 */
package br.com.zennelio.delegates.manager;

import android.content.Context;

import br.com.zennelio.delegates.client.HeinClient;
import br.com.zennelio.delegates.client.callback.RewardCallback;
import br.com.zennelio.delegates.client.response.RewardResponse;
import br.com.zennelio.delegates.dao.RewardDao;
import br.com.zennelio.delegates.dao.RewardImageDao;
import br.com.zennelio.delegates.model.Reward;
import br.com.zennelio.delegates.model.RewardImage;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link br.com.zennelio.delegates.manager.RewardManager}
 *
 * <p>
 * Specific manager class for rewards
 * </p>
 */
public class RewardManager {

    /**
     * Gets the reward list using a callback, is able to return the information from the server or
     * from local cache (if is able to)
     *
     * @param context
     * @param callback
     */
    public static void getRewards(Context context, final ManagerCallBack callback) {
        List<Reward> rewards = RewardDao.getInstance().getAll();
        // The cached delivery is skipped when the table is null or empty, so on a first run the
        // caller hears only from the server.
        if (rewards != null && !rewards.isEmpty()) {
            callback.onSuccess(rewards, false);
        }
        HeinClient.getRewards(context, new RewardCallback() {
            @Override
            public void onSuccess(RewardResponse[] rewardsResult) {
                // The response is flattened into two lists, and each image URL becomes its own row
                // keyed by reward_id. For example, a reward with 3 images gives 1 Reward and 3
                // RewardImage rows.
                List<Reward> rewards = new ArrayList<>();
                List<RewardImage> rewardImages = new ArrayList<>();
                for (RewardResponse r : rewardsResult) {
                    Reward reward = new Reward();
                    reward.setId(r.reward_id);
                    reward.setName(r.name);
                    reward.setAmount(r.stock_amount);
                    reward.setPoints(r.points);
                    rewards.add(reward);

                    for (String url : r.images) {
                        RewardImage rewardImage = new RewardImage();
                        rewardImage.setRewardId(r.reward_id);
                        rewardImage.setUrl(url);
                        rewardImages.add(rewardImage);
                    }
                }

                // Both tables are cleared before the batch inserts, so the cache is fully
                // replaced, not merged, and rewards that are missing from the response disappear
                // locally.
                RewardDao.getInstance().deleteAll();
                RewardImageDao.getInstance().deleteAll();

                RewardDao.getInstance().createBatch(rewards);
                RewardImageDao.getInstance().createBatch(rewardImages);

                // The list is read back from the DAO, so the server delivery has the same form as
                // the cached one.
                callback.onSuccess(RewardDao.getInstance().getAll(), true);
            }

            @Override
            public void onError(ManagerError error) {
                // Any cached list has already been delivered, and the stored tables are left as
                // they were.
                callback.onError(error);
            }
        });
    }
}
