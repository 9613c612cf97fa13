package com.obmelia.drmagent.v2;

/**
 * The playback rights a content holds on this device.
 */
public class DRMRights {

    /**
     * VALID and RIGHTS_ON_DEMAND let playback go on; NO_RIGHTS is what a protected content has
     * before any licence is installed.
     */
    public enum DRMRightsType {
        VALID, RIGHTS_ON_DEMAND, EXPIRED, RIGHTS_IN_FUTURE, NO_RIGHTS
    }

    private final DRMRightsType drmRightsType;

    public DRMRights(DRMRightsType drmRightsType) {
        this.drmRightsType = drmRightsType;
    }

    public DRMRightsType getDRMRightsType() {
        return drmRightsType;
    }

    @Override
    public String toString() {
        return "DRMRights{" + drmRightsType + "}";
    }
}
