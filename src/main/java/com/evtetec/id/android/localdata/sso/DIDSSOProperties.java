/*
 * Holds the values one app shares with its single sign-on namespace, made only through
 * SSOPropertiesBuilder. Each builder setter stores one value and returns the builder, so calls
 * chain in any order. build copies all seven values into a new object. A value that was never set
 * stays 0 or null, since nothing is checked. The fields are package-private, and the account
 * storage in this package reads them directly.
 */
package com.evtetec.id.android.localdata.sso;

/**
 * What a signed-in app shares with the other apps of its single sign-on namespace.
 */
public class DIDSSOProperties {

    final long initialGrantTime;
    final String refreshToken;
    final String swid;
    final String ssoNamespace;
    final long refreshTokenExpires;
    final String ssoAppPackageName;
    final String userData;

    /**
     * Private, so build is the only way to make an instance. The copy means a later change to the
     * builder does not reach objects already built.
     */
    private DIDSSOProperties(SSOPropertiesBuilder builder) {
        initialGrantTime = builder.initialGrantTime;
        refreshToken = builder.refreshToken;
        swid = builder.swid;
        ssoNamespace = builder.ssoNamespace;
        refreshTokenExpires = builder.refreshTokenExpires;
        ssoAppPackageName = builder.ssoAppPackageName;
        userData = builder.userData;
    }

    public static class SSOPropertiesBuilder {
        private long initialGrantTime;
        private String refreshToken;
        private String swid;
        private String ssoNamespace;
        private long refreshTokenExpires;
        private String ssoAppPackageName;
        private String userData;

        public SSOPropertiesBuilder initialGrantTime(long value) {
            initialGrantTime = value;
            return this;
        }

        public SSOPropertiesBuilder refreshToken(String value) {
            refreshToken = value;
            return this;
        }

        public SSOPropertiesBuilder swid(String value) {
            swid = value;
            return this;
        }

        public SSOPropertiesBuilder ssoNamespace(String value) {
            ssoNamespace = value;
            return this;
        }

        public SSOPropertiesBuilder refreshTokenExpires(long value) {
            refreshTokenExpires = value;
            return this;
        }

        public SSOPropertiesBuilder ssoAppPackageName(String value) {
            ssoAppPackageName = value;
            return this;
        }

        public SSOPropertiesBuilder userData(String value) {
            userData = value;
            return this;
        }

        /**
         * Each call returns a new, independent object, so one builder can produce several.
         */
        public DIDSSOProperties build() {
            return new DIDSSOProperties(this);
        }
    }
}
