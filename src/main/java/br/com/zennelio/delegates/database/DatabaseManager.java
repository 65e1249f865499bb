/*
 * Keeps one shared ORMLite SQLite helper over a database file that is copied from a bundled raw
 * resource. initialize must run first: it keeps the context, copies the resource through
 * DBHelper.install only when the file is absent, then builds the instance that getInstance
 * returns. terminate closes that instance and clears it, delete also removes the file, and
 * reinstall chains delete and initialize to bring back a fresh copy of the bundled file.
 */
package br.com.zennelio.delegates.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.zennelio.delegates.util.SystemLog;
import br.fenronia.heineken.delegates.R;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.concurrent.Callable;

/**
 * The Class DatabaseManager.
 */
public class DatabaseManager extends OrmLiteSqliteOpenHelper {
	/** The version. */
	private static final int VERSION = 1;

	/** The database. */
	private static final String DATABASE = "DelegatesDB.db";

	/** The database raw. */
	private static final int DATABASE_RAW = R.raw.db_delegates;

	/** The context. */
	private static Context mContext;

	/** The instance. */
	private static DatabaseManager mInstance;

	/**
	 * #Singleton
	 * 
	 * @param context
	 *            the context
	 */
	private DatabaseManager(Context context) {
		// onCreate and onUpgrade are empty, so the tables come only from the copied file, and
		// raising VERSION changes no schema.
		super(context, DATABASE, null, VERSION);
	}

	/**
	 * Gets the single instance of DatabaseManager.
	 * 
	 * @return single instance of DatabaseManager
	 */
	public static synchronized DatabaseManager getInstance() {
		// Null before initialize and after terminate; callInTransaction and DatabaseDaoFactory
		// call methods on it without checking.
		return mInstance;
	}

	/* (non-Javadoc)
	 * @see com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase, com.j256.ormlite.support.ConnectionSource)
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource db) {
	}

	/* (non-Javadoc)
	 * @see com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, com.j256.ormlite.support.ConnectionSource, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource db, int oldVersion, int newVersion) {
	}

	/**
	 * Initialize.
	 * 
	 * @param context
	 *            the context
	 */
	public static void initialize(Context context) {
		mContext = context;
		// The copy runs before the helper is built, so the file is already in place when the
		// helper first opens it.
		install();
		mInstance = new DatabaseManager(mContext);
	}
	
	public static void callInTransaction(Callable<Void> action) {
		try {
			// An SQLException from the action is logged and not rethrown, so the caller cannot
			// tell whether the transaction committed.
			TransactionManager.callInTransaction(DatabaseManager.getInstance().getConnectionSource(), action);
		} catch (SQLException e) {
			SystemLog.log(e);
		}
	}
	
	/**
	 * Terminate.
	 */
	public static void terminate() {
		DatabaseManager db = getInstance();
		if (db != null) {
			try {
				db.getConnectionSource().close();
				db.getWritableDatabase().close();
				db.finalize();
			} catch (Throwable e) {
				SystemLog.log(e);
			}
			mInstance = null;
		}
	}

	/**
	 * Delete.
	 */
	public static void delete() {
		terminate();
		DBHelper.delete(mContext, DATABASE);
	}

	/**
	 * Reinstall.
	 */
	public static void reinstall() {
		delete();
		// Uses the context kept by the last initialize, so initialize must have run at least once.
		initialize(mContext);
	}

	/**
	 * Install.
	 */
	private static void install() {
		InputStream inputStream = mContext.getResources().openRawResource(DATABASE_RAW);
		DBHelper.install(mContext, inputStream, DATABASE);
	}
}
