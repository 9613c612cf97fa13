package com.obmelia.drmagent.v2;

/**
 * The outcome of installing an entitlement (a licence) on the device.
 */
public class InstallEntitlementResponse {

    public enum InstallEntitlementResponseType {
        SUCCESS, FAILURE
    }

    private InstallEntitlementResponseType installEntitlementResponseType;

    public InstallEntitlementResponseType getInstallEntitlementResponseType() {
        return installEntitlementResponseType;
    }

    public void setInstallEntitlementResponseType(InstallEntitlementResponseType type) {
        this.installEntitlementResponseType = type;
    }
}
