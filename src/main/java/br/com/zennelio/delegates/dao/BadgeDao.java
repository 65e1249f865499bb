package br.com.zennelio.delegates.dao;

import br.com.zennelio.delegates.database.DatabaseDaoFactory;
import br.com.zennelio.delegates.model.Badge;

import com.j256.ormlite.dao.Dao;

/**
 * Manager to control badge database operations
 */
public class BadgeDao extends BaseDao<Badge, Integer> {

    /**
     * Unique instance of the class
     */
    private static BadgeDao mInstance;

    /**
     * Private constructor, to avoid external instantiation
     */
    private BadgeDao() {
    }

    /**
     * Retrieves the single instance of the class
     */
    public static synchronized BadgeDao getInstance() {

        // Lazy creation; the synchronized method keeps two threads from creating separate
        // instances.
        if (mInstance == null) {
            mInstance = new BadgeDao();
        }

        return mInstance;
    }

    /**
     * @return DAO for this model entity
     */
    @Override
    public Dao<Badge, Integer> getDao() {
        // The DAO is fetched from the factory on every call, not kept here.
        return DatabaseDaoFactory.getDao(Badge.class);
    }
}
