/*
 * Represents a device record identified by its device id, with a display name that defaults to
 * that id. Equality and hashing use only the id, while compareTo sorts the most recently updated
 * devices first.
 */
package com.evtetec.andi.models;

import android.text.TextUtils;

import com.evtetec.andi.utils.AndiDeviceIdGenerator;
import com.google.gson.annotations.Expose;

public class AndiDevice extends AbstractAndiData implements Comparable {
    @Expose
    private String deviceId;

    @Expose
    private String displayName;

    /**
     * Generates a fresh id, which also becomes the display name.
     */
    public AndiDevice() {
        this(AndiDeviceIdGenerator.generate());
    }

    public AndiDevice(String deviceId) {
        this.deviceId = deviceId;
        this.displayName = deviceId;
    }

    public AndiDevice(String deviceId, String displayName) {
        this.deviceId = deviceId;
        this.displayName = displayName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName(String displayName) {
        return this.displayName;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof AndiDevice)) {
            return false;
        }
        AndiDevice otherDevice = (AndiDevice)object;
        return TextUtils.equals(this.getDeviceId(), otherDevice.getDeviceId());
    }

    @Override
    public int hashCode() {
        return deviceId == null ? 0 : deviceId.hashCode();
    }

    @Override
    public int compareTo(Object object) {
        // Throws ClassCastException for non-devices. The same id gives 0. Otherwise the newer
        // timestamp sorts first, e.g. 200 versus 100 returns -1. On equal timestamps a null id
        // comes first, and other ids compare lexically.
        AndiDevice otherDevice = (AndiDevice)object;
        long otherLastUpdated = otherDevice.getLastUpdatedTimestamp();
        long lastUpdated = this.getLastUpdatedTimestamp();
        if (TextUtils.equals(this.getDeviceId(), otherDevice.getDeviceId())) {
            return 0;
        } else if (lastUpdated > otherLastUpdated) {
            return -1;
        } else if (lastUpdated < otherLastUpdated) {
            return 1;
        } else if (this.getDeviceId() == null) {
            return -1;
        } else if (otherDevice.getDeviceId() == null) {
            return 1;
        } else {
            return this.getDeviceId().compareTo(otherDevice.getDeviceId());
        }
    }
}
