/*
 * Represents a profile record identified by its profile id, carrying a generated secret and a
 * display name. Every constructor and setter marks the record dirty. Equality, hashing and the
 * storage key all come from the id, and compareTo orders newer profiles first.
 */
package com.evtetec.andi.models;

import android.text.TextUtils;

import com.evtetec.andi.utils.AndiProfileIdGenerator;
import com.evtetec.andi.utils.AndiProfileSecGenerator;
import com.google.gson.annotations.Expose;

public class AndiProfile extends AbstractAndiData implements Comparable {
    /**
     * Field initializers run before each constructor body, so a fresh id and secret are generated
     * even when a constructor then replaces them.
     */
    @Expose
    private String andiProfileId = AndiProfileIdGenerator.generate();

    @Expose
    private String andiProfileSec = AndiProfileSecGenerator.generate();

    @Expose
    private String displayName;

    public AndiProfile() {
        this.displayName = this.andiProfileId;
        setIsDirty(true);
    }

    public AndiProfile(String andiProfileId) {
        this.andiProfileId = andiProfileId;
        this.displayName = andiProfileId;
        setIsDirty(true);
    }

    /**
     * Takes the id, secret and display name from the source; timestamp and version start fresh
     * rather than being taken from it.
     */
    public AndiProfile(AndiProfile andiProfile) {
        this.andiProfileId = andiProfile.getAndiProfileId();
        this.andiProfileSec = andiProfile.getAndiProfileSec();
        this.displayName = andiProfile.getDisplayName();
        this.displayName = andiProfile.displayName;
        setIsDirty(true);
    }

    /**
     * Keeps the generated secret while using the given id.
     */
    public AndiProfile(String andiProfileId, String displayName) {
        this.andiProfileId = andiProfileId;
        this.displayName = displayName;
        setIsDirty(true);
    }

    public AndiProfile(String andiProfileId, String displayName, String andiProfileSec) {
        this.andiProfileId = andiProfileId;
        this.displayName = displayName;
        this.andiProfileSec = andiProfileSec;
        setIsDirty(true);
    }

    /**
     * Also resets the display name to the new id, discarding any custom name.
     */
    public void setAndiProfileId(String andiProfileId) {
        this.andiProfileId = andiProfileId;
        this.displayName = andiProfileId;
        setIsDirty(true);
    }

    public void setAndiProfileSec(String andiProfileSec) {
        this.andiProfileSec = andiProfileSec;
        setIsDirty(true);
    }

    public String getAndiProfileId() {
        return andiProfileId;
    }

    public String getAndiProfileSec() {
        return andiProfileSec;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
        setIsDirty(true);
    }

    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Returns the id, so the key follows any later setAndiProfileId.
     */
    public String getStorageKey() {
        return this.andiProfileId;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof AndiProfile)) {
            return false;
        }
        AndiProfile otherProfile = (AndiProfile)object;
        return TextUtils.equals(this.getAndiProfileId(), otherProfile.getAndiProfileId());
    }

    @Override
    public int hashCode() {
        String id = this.getAndiProfileId();
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int compareTo(Object object) {
        // Throws ClassCastException for non-profiles. Matching ids give 0, consistent with equals.
        // Otherwise the newer lastUpdated comes first, e.g. 500 versus 300 returns -1. Ties are
        // broken with a null id first, then lexical id order.
        AndiProfile otherProfile = (AndiProfile)object;
        long otherLastUpdated = otherProfile.getLastUpdatedTimestamp();
        long lastUpdated = this.getLastUpdatedTimestamp();
        if (TextUtils.equals(this.getAndiProfileId(), otherProfile.getAndiProfileId())) {
            return 0;
        } else if (lastUpdated > otherLastUpdated) {
            return -1;
        } else if (lastUpdated < otherLastUpdated) {
            return 1;
        } else if (this.getAndiProfileId() == null) {
            return -1;
        } else if (otherProfile.getAndiProfileId() == null) {
            return 1;
        } else {
            return this.getAndiProfileId().compareTo(otherProfile.getAndiProfileId());
        }
    }
}
