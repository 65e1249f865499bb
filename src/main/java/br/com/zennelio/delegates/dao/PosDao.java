package br.com.zennelio.delegates.dao;

import br.com.zennelio.delegates.database.DatabaseDaoFactory;
import br.com.zennelio.delegates.model.Pos;

import com.j256.ormlite.dao.Dao;

/**
 * Manager to control pos database operations
 */
public class PosDao extends BaseDao<Pos, Integer> {

    /**
     * Unique instance of the class
     */
    private static PosDao mInstance;

    /**
     * Private constructor, to avoid external instantiation
     */
    private PosDao() {
    }

    /**
     * Retrieves the single instance of the class
     */
    public static synchronized PosDao getInstance() {

        // Lazy creation; the synchronized method keeps two threads from creating separate
        // instances.
        if (mInstance == null) {
            mInstance = new PosDao();
        }

        return mInstance;
    }

    /**
     * @return DAO for this model entity
     */
    @Override
    public Dao<Pos, Integer> getDao() {
        // The DAO is fetched from the factory on every call, not kept here.
        return DatabaseDaoFactory.getDao(Pos.class);
    }
}
