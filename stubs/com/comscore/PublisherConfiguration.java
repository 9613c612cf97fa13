// Stand-in for the comScore SDK's PublisherConfiguration (not served here): the publisher client
// settings that the app registers with Analytics.getConfiguration().
package com.comscore;

public class PublisherConfiguration {

    private final String publisherId;
    private final String publisherSecret;
    private final boolean secureTransmission;
    private final boolean vce;

    private PublisherConfiguration(Builder builder) {
        this.publisherId = builder.publisherId;
        this.publisherSecret = builder.publisherSecret;
        this.secureTransmission = builder.secureTransmission;
        this.vce = builder.vce;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public static class Builder {
        private String publisherId;
        private String publisherSecret;
        private boolean secureTransmission;
        private boolean vce = true;

        public Builder publisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        public Builder publisherSecret(String publisherSecret) {
            this.publisherSecret = publisherSecret;
            return this;
        }

        public Builder secureTransmission(boolean secureTransmission) {
            this.secureTransmission = secureTransmission;
            return this;
        }

        public Builder vce(boolean vce) {
            this.vce = vce;
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(this);
        }
    }
}
