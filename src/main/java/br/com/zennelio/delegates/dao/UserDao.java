package br.com.zennelio.delegates.dao;

import br.com.zennelio.delegates.database.DatabaseDaoFactory;
import br.com.zennelio.delegates.model.User;

import com.j256.ormlite.dao.Dao;

/**
 * DAO for users that also clears the in-memory current user whenever users are deleted.
 */
public class UserDao extends BaseDao<User, Integer> {

    /**
     * Unique instance of the class
     */
    private static UserDao mInstance;

    /**
     * Private constructor, to avoid external instantiation
     */
    private UserDao() {
    }

    /**
     * Retrieves the single instance of the class
     */
    public static synchronized UserDao getInstance() {

        if (mInstance == null) {
            mInstance = new UserDao();
        }

        return mInstance;
    }

    /**
     * @return DAO for this model entity
     */
    @Override
    public Dao<User, Integer> getDao() {
        return DatabaseDaoFactory.getDao(User.class);
    }

    /**
     * Deletes the current user
     */
    @Override
    public void delete(User user) {
        super.delete(user);
        // Runs even if the database delete failed, since super.delete only logs errors.
        User.removeInstance();
    }

    /**
     * Deletes all users and the current user instance
     */
    @Override
    public void deleteAll() {
        super.deleteAll();
        // Runs even if the table delete failed, since super.deleteAll only logs errors.
        User.removeInstance();
    }

}
