package br.com.zennelio.delegates.database;

import android.content.Context;

import br.com.zennelio.delegates.util.FileUtil;
import br.com.zennelio.delegates.util.SystemLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A Helper class for database access.
 */
public class DBHelper {

	/**
	 * Static helper, not instantiable.
	 */
    private DBHelper() {}

    /**
     * Gets the database file.
     * @param context The app context.
     * @param db The database name
     * @return The databse file.
     */
    public static File getFile(Context context, String db) {
        return context.getDatabasePath(db);
    }
    
    /**
     * Gets the database path.
     * @param context The app context.
     * @param db The database name.
     * @return The database path.
     */
    public static String getPath(Context context, String db) {
        return getFile(context, db).getPath();
    }

    /**
     * Checks if the database files exists.
     * @param context The app context.
     * @param db The database name.
     * @return True if the database files exists, False otherwise.
     */
    public static boolean exists(Context context, String db) {
        return getFile(context, db).exists();
    }
    
    /**
     * If the database does not exist, create it.
     * @param context The app context.
     * @param db The database name.
     */
    public static synchronized void create(Context context, String db) {
        try {
            // The parent directory may not exist yet on a fresh install, and createNewFile fails
            // without it, so it is created first.
            getFile(context, db).getParentFile().mkdirs();
            getFile(context, db).createNewFile();
        } catch (IOException e) {
            // Failures are only logged; callers get no signal and must check exists() themselves.
            SystemLog.log(e);
        }
    }

    /**
     * Deletes the database files.
     * @param context The app context.
     * @param db The database name.
     */
    public static synchronized void delete(Context context, String db) {
        // deleteDatabase also removes the journal files kept beside the database.
        context.deleteDatabase(db);
    }

    /**
     * If the database does not exist, copy the input stream to the database file. 
     * @param context The app context.
     * @param inputStream The database content in an input stream.
     * @param db The database name.
     */
    public static synchronized void install(Context context, InputStream inputStream, String db) {
        // An existing file is never overwritten, so the stream is only closed and an installed
        // database keeps its data. A copy that fails partway is deleted, so the next install
        // copies again.
        if (!exists(context, db)) {
            try {
                create(context, db);
                // The false append flag truncates the empty file just created, so the copy starts
                // at byte zero.
                OutputStream outputStream = new FileOutputStream(getPath(context, db), false);
                FileUtil.copyStream(inputStream, outputStream);
            } catch (IOException e) {
                SystemLog.log(e);
                delete(context, db);
            }
        } else {
            try {
                inputStream.close();
            } catch (IOException e) {
                SystemLog.log(e);
            }
        }
    }
}
