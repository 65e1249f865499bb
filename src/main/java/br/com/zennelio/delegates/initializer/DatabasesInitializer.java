/*
 * Ties DatabaseManager's static set-up and tear-down to InitializerManager. When it is added
 * before the initializers that use the database, it opens before them and closes after them.
 */
package br.com.zennelio.delegates.initializer;

import android.content.Context;

import br.com.zennelio.delegates.database.DatabaseManager;

/**
 * Installs the bundled database on first run and opens it; closes it on finish.
 */
public class DatabasesInitializer implements Initializer {

    @Override
    public void start(Context context) {
        DatabaseManager.initialize(context);
    }

    @Override
    public void finish() {
        DatabaseManager.terminate();
    }
}
