package br.com.zennelio.delegates.dao;

import br.com.zennelio.delegates.database.DatabaseDaoFactory;
import br.com.zennelio.delegates.model.Reward;

import com.j256.ormlite.dao.Dao;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Manager to control reward database operations
 */
public class RewardDao extends BaseDao<Reward, Integer> {

    /**
     * Unique instance of the class
     */
    private static RewardDao mInstance;

    /**
     * Private constructor, to avoid external instantiation
     */
    private RewardDao() {
    }

    /**
     * Retrieves the single instance of the class
     */
    public static synchronized RewardDao getInstance() {

        if (mInstance == null) {
            mInstance = new RewardDao();
        }

        return mInstance;
    }

    /**
     * @return DAO for this model entity
     */
    @Override
    public Dao<Reward, Integer> getDao() {
        return DatabaseDaoFactory.getDao(Reward.class);
    }

    /**
     * @return List of all rewards, prioritizing the ones with stock available
     */
    @Override
    public List<Reward> getAll() {

        List<Reward> rewards = super.getAll();

        // When both amounts are equal or both are at least 1, the higher points come first.
        // Otherwise the higher amount comes first. Example: amounts 0 and 3 put the 3 first;
        // amounts 2 and 5 compare by points.
        Collections.sort(rewards, new Comparator<Reward>() {
            @Override
            public int compare(Reward reward1, Reward reward2) {

                if ((reward1.getAmount().equals(reward2.getAmount())) || ((reward1.getAmount() >= 1) && (reward2.getAmount() >= 1))) {
                    return reward2.getPoints() - reward1.getPoints();
                }

                return reward2.getAmount() - reward1.getAmount();
            }
        });

        return rewards;
    }
}
