package br.com.zennelio.delegates.database;

import br.com.zennelio.delegates.util.SystemLog;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Handle the ORMLite DAO creation.
 */
public class DatabaseDaoFactory {

	/** The database hashcode. */
    private static int mDbHashCode;

    /**
     * Static factory, not instantiable.
     */
    private DatabaseDaoFactory() {}

	/**
	 * Gets a DAO for the class.
	 * @param type The class type.
	 * @return The DAO for the class.
	 */
	public static <T, K> Dao<T, K> getDao(Class<T> type) {
		// Requires DatabaseManager.initialize to have run, since getInstance returns null before
		// that. Returns null if DAO creation fails.
		if (isDaoCreationNeeded()) {
			DaoManager.clearCache();
		}

		Dao<T, K> dao = null;
		try {
			dao = DaoManager.createDao(getConnectionSource(), type);
		} catch (SQLException e) {
			SystemLog.log(e);
		}
		return dao;
	}

	/**
	 * Gets the connection source.
	 * @return The connection source.
	 */
	private static ConnectionSource getConnectionSource() {
		return DatabaseManager.getInstance().getConnectionSource();
	}

	/**
	 * Checks if there is a need to recreate DAOs.
	 * @return <code>true</code> if needs, <code>false</code> otherwise.
	 */
	private static boolean isDaoCreationNeeded() {
		int hashCode = DatabaseManager.getInstance().hashCode();

		// A changed hash code means the DatabaseManager instance was replaced, e.g. by reinstall,
		// so cached DAOs bound to the old connection source must be dropped. Zero marks the first
		// call.
		boolean needCreation = (mDbHashCode == 0 || mDbHashCode != hashCode);

		mDbHashCode = hashCode;

		return needCreation;
	}
}
