/*
 * A record counts as new until onAfterLoadFromDatabase runs, and each subclass supplies its own
 * identifier.
 */
package br.com.zennelio.delegates.model;

public abstract class ModelBase {
    private boolean mNewRecord = true;

    public void onAfterLoadFromDatabase() {
        setNewRecord(false);
    }

    public boolean isNewRecord() {
        return mNewRecord;
    }

    public void setNewRecord(boolean newRecord) {
        this.mNewRecord = newRecord;
    }

    public abstract Object getIdentifier();
}
