/*
 * Contract for one set-up step: start receives the manager's context, and finish undoes the step.
 */
package br.com.zennelio.delegates.initializer;

import android.content.Context;

/**
 * One piece of the application set-up, run by InitializerManager.
 */
public interface Initializer {

    void start(Context context);

    void finish();
}
