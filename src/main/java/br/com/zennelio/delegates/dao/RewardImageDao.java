package br.com.zennelio.delegates.dao;

import br.com.zennelio.delegates.database.DatabaseDaoFactory;
import br.com.zennelio.delegates.model.RewardImage;

import com.j256.ormlite.dao.Dao;

import java.util.List;

/**
 * Manager to control reward image database operations
 */
public class RewardImageDao extends BaseDao<RewardImage, Integer> {

    /**
     * Unique instance of the class
     */
    private static RewardImageDao mInstance;

    /**
     * Private constructor, to avoid external instantiation
     */
    private RewardImageDao() {
    }

    /**
     * Retrieves the single instance of the class
     */
    public static synchronized RewardImageDao getInstance() {

        // Lazy creation; the synchronized method keeps two threads from creating separate
        // instances.
        if (mInstance == null) {
            mInstance = new RewardImageDao();
        }

        return mInstance;
    }

    /**
     * @return DAO for this model entity
     */
    @Override
    public Dao<RewardImage, Integer> getDao() {
        return DatabaseDaoFactory.getDao(RewardImage.class);
    }

    /**
     * @return List of reward images of a certain reward
     */
    public List<RewardImage> getAllByRewardId(int rewardId) {
        // Filters on the reward_id column. Returns null, not an empty list, if the query fails.
        return getAllByColumn("reward_id", rewardId);
    }

    /**
     * @return The first image of a certain reward, or null when it has none
     */
    public RewardImage getFirstByRewardId(int rewardId) {
        return getFirstByColumn("reward_id", rewardId);
    }
}
