/*
 * Sets up app-wide services when the process starts: it registers a database initializer, an
 * initializer given StartAppActivity.class and a crash-reporting initializer with one
 * InitializerManager. It then starts them all through that manager, and asks the same manager to
 * finish them when the application terminates.
 */
package br.com.zennelio.delegates;

import android.app.Application;

import br.com.zennelio.delegates.activity.StartAppActivity;
import br.com.zennelio.delegates.initializer.CrashlyticsInitializer;
import br.com.zennelio.delegates.initializer.DatabasesInitializer;
import br.com.zennelio.delegates.initializer.InitializerManager;
import br.com.zennelio.delegates.initializer.ParseInitializer;

public class Delegates extends Application {

    private InitializerManager mInitializerManager;

    @Override
    public void onCreate() {
        super.onCreate();

        mInitializerManager = new InitializerManager(this);
        mInitializerManager.add(new DatabasesInitializer());
        mInitializerManager.add(new ParseInitializer(StartAppActivity.class));
        mInitializerManager.add(new CrashlyticsInitializer());

        // start is called only after all three initializers have been added.
        mInitializerManager.start();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        mInitializerManager.finish();
    }
}
