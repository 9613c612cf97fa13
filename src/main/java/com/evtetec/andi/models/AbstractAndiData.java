/*
 * Base for persisted ANDI records. It keeps a last-updated time and a version, which Gson writes
 * when it honours @Expose. It also keeps a dirty flag that is not exposed and that mutators raise
 * to signal unsaved changes.
 */
package com.evtetec.andi.models;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

public abstract class AbstractAndiData implements IAndiData {
    public static final String JSON_FIELDNAME_LAST_UPDATED = "lastUpdated";

    /**
     * Set to the creation time. updateLastUpdatedTimestamp refreshes it and clear resets it to 0,
     * and both mark the record dirty.
     */
    @Expose
    private long lastUpdatedTimestamp = System.currentTimeMillis();

    /**
     * Starts at 1, and nothing here changes it.
     */
    @Expose
    private long version = 1;

    private boolean isDirty = false;

    @Override
    public long getVersion() {
        return version;
    }

    public void setLastUpdatedTimestamp(long timestamp) {
        lastUpdatedTimestamp = timestamp;
    }

    @Override
    public void setIsDirty(boolean dirty) {
        isDirty = dirty;
    }

    @Override
    public boolean getIsDirty() {
        return isDirty;
    }

    @Override
    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    @Override
    public void updateLastUpdatedTimestamp() {
        lastUpdatedTimestamp = System.currentTimeMillis();
        setIsDirty(true);
    }

    @Override
    public String toJsonString(Gson gson) {
        return gson.toJson(this);
    }

    @Override
    public void clear() {
        lastUpdatedTimestamp = 0;
        setIsDirty(true);
    }
}
