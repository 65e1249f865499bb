/*
 * Collects Initializer steps in a list and runs them against the one context given at
 * construction. An exception from a step's start or finish propagates out of the loop, so the
 * steps after it are not run.
 */
package br.com.zennelio.delegates.initializer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the added initializers in the order added and finishes them in the reverse order, so
 * each one is finished before those it was started after.
 */
public class InitializerManager {

    private Context mContext;

    private List<Initializer> mInitializers = new ArrayList<Initializer>();

    public InitializerManager(Context context) {
        mContext = context;
    }

    public void add(Initializer initializer) {
        mInitializers.add(initializer);
    }

    public void start() {
        for (Initializer initializer : mInitializers) {
            initializer.start(mContext);
        }
    }

    public void finish() {
        // With A, B and C added, finish calls C, then B, then A.
        for (int i = mInitializers.size() - 1; i >= 0; i--) {
            mInitializers.get(i).finish();
        }
    }
}
