/*
 * Holds the sign-up data for one newsletter campaign: a campaign id, an optional email, a list of
 * legal consent items and a list of marketing subscription items, plus string codes naming failure
 * reasons. The nested LegalDetail and MarketingDetail each carry a code, display text and link
 * ranges. After construction only the outer email and each item's accepted or subscribed flag can
 * change. The constructors are package-private, so instances are built inside this package, and
 * copy refreshes an existing instance in place from another.
 */
package com.evtetec.id.android;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class NewsletterDetails {
    /**
     * The status codes are plain strings, and nothing in this class reads them.
     */
    public static final String MISSING_NEWSLETTER_DETAILS = "MISSING_NEWSLETTER_DETAILS";
    public static final String ALREADY_OPT_IN = "ALREADY_OPT_IN";
    public static final String NO_VALID_CAMPAIGN = "NO_VALID_CAMPAIGN";
    public static final String INVALID_JSON = "INVALID_JSON";
    public static final String INVALID_PROFILE = "INVALID_PROFILE";
    public static final String INVALID_LOCATION = "INVALID_LOCATION";
    public static final String INVALID_EMAIL= "INVALID_EMAIL";
    public static final String AGE_GATED = "AGE_GATED";

    @NonNull private String campaignId;
    @Nullable private String email;
    @NonNull private List<LegalDetail> legal;
    @NonNull private List<MarketingDetail> marketing;

    /**
     * The lists are stored as given, not copied, so later changes the caller makes to them show
     * through getLegal and getMarketing.
     */
    NewsletterDetails(@NonNull String campaignId, @Nullable String email, @NonNull List<LegalDetail> legal,
                      @NonNull List<MarketingDetail> marketing) {
        this.campaignId = campaignId;
        this.email = email;
        this.legal = legal;
        this.marketing = marketing;
    }

    /**
     * Starts with an empty campaign id, no email and two empty mutable lists, and is meant to be
     * filled later through copy.
     */
    NewsletterDetails() {
        this("", null, new ArrayList<LegalDetail>(), new ArrayList<MarketingDetail>());
    }

    @NonNull public String getCampaignID() {
        return campaignId;
    }

    @Nullable public String getEmail() {
        return email;
    }

    /**
     * The parameter is annotated NonNull, but the field allows null and starts as null from the
     * no-argument constructor.
     */
    public void setEmail(@NonNull String email) {
        this.email = email;
    }

    @NonNull public List<LegalDetail> getLegal() {
        return legal;
    }

    @NonNull public List<MarketingDetail> getMarketing() {
        return marketing;
    }

    /**
     * The copy is shallow: afterwards both instances share the same legal and marketing lists, so
     * accepting a legal item through one is seen through the other. Holders of this reference see
     * the new values without the object being replaced.
     */
    void copy(NewsletterDetails newsletterDetails) {
        this.campaignId = newsletterDetails.campaignId;
        this.email = newsletterDetails.email;
        this.legal = newsletterDetails.legal;
        this.marketing = newsletterDetails.marketing;
    }

    /**
     * One legal clause shown to the user; requiresActiveConsent is fixed, and only accepted can be
     * changed after construction.
     */
    public static class LegalDetail {
        @NonNull private String code;
        private boolean requiresActiveConsent;
        private boolean accepted;
        @NonNull private String text;
        @NonNull private List<PlainTextLink> links;

        LegalDetail(@NonNull String code, boolean requiresActiveConsent, boolean accepted, @NonNull String text,
                    @NonNull List<PlainTextLink> links) {
            this.code = code;
            this.requiresActiveConsent = requiresActiveConsent;
            this.accepted = accepted;
            this.text = text;
            this.links = links;
        }

        @NonNull public String getCode() {
            return code;
        }

        public boolean doesRequireActiveConsent() {
            return requiresActiveConsent;
        }

        public boolean isAccepted() {
            return accepted;
        }

        public void setAccepted(boolean accepted) {
            this.accepted = accepted;
        }

        @NonNull public String getText() {
            return text;
        }

        @NonNull public List<PlainTextLink> getLinks() {
            return links;
        }
    }

    /**
     * One marketing option; preselected is fixed at construction while subscribed can change, and
     * unlike LegalDetail its links may be null.
     */
    public static class MarketingDetail {
        @NonNull private String code;
        private boolean preselected;
        private boolean subscribed;
        @NonNull private String text;
        @NonNull private String textId;
        @Nullable private List<PlainTextLink> links;

        MarketingDetail(@NonNull String code, boolean preselected, boolean subscribed, @NonNull String text,
                        @NonNull String textId, @Nullable List<PlainTextLink> links) {
            this.code = code;
            this.preselected = preselected;
            this.subscribed = subscribed;
            this.text = text;
            this.textId = textId;
            this.links = links;
        }

        @NonNull public String getCode() {
            return code;
        }

        public boolean isPreselected() {
            return preselected;
        }

        public boolean isSubscribed() {
            return subscribed;
        }

        public void setSubscribed(boolean subscribed) {
            this.subscribed = subscribed;
        }

        @NonNull public String getText() {
            return text;
        }

        @NonNull public String getTextId() {
            return textId;
        }

        /**
         * Can return null, so callers must check before iterating.
         */
        @Nullable public List<PlainTextLink> getLinks() {
            return links;
        }
    }

    /**
     * A link described by a start position, its label text and its target; start is kept as given
     * and is not checked against any text.
     */
    public static class PlainTextLink {
        private int start;
        @NonNull private String text;
        @NonNull private String href;

        PlainTextLink(int start, @NonNull String text, @NonNull String href) {
            this.start = start;
            this.text = text;
            this.href = href;
        }

        public int getStart() {
            return start;
        }

        @NonNull public String getText() {
            return text;
        }

        @NonNull public String getHref() {
            return href;
        }
    }
}
