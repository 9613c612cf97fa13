/*
 * Reads the guest payload of either a registerGuest or a signInGuest GraphQL reply; both land
 * under data. Every getter goes through getGuest, which picks the payload or a fallback. The
 * fallback means no getter throws when the reply has no guest. The setters go through
 * getWritableGuest so they never write into the shared static NO_GUEST. RESPONSE_FIELDS is
 * package-visible and is embedded by both social request models, so their replies parse into this
 * class.
 */
package com.evtetec.horizonhttp.datamodel.session;

import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;

/**
 * Response Model for <see cref="SocialSignInRequestModel"/> GrahpQL Response
 */
public class SocialGuestModel extends GraphQlBaseResponseModel {

    /**
     * The selection has no accessToken. That field is filled only if the server sends it anyway,
     * or through setAccessToken.
     */
    static final String RESPONSE_FIELDS = "guest {" +
            "  guestId, sessionToken, subscriptionStatus, " +
            " csgSubscriberId, paymentSessionToken, viewingPlanId, subscriptionStart, " +
            " memberId, createdOn, firstName, lastName, email, " +
            " availableProduct, accountType, swid}";

    private static class Guest {
        private String guestId = "";
        private String sessionToken = "";
        private String subscriptionStatus = "";
        /**
         * Defaults to "guest" when the reply leaves out accountType. Every other field defaults to
         * "" except accessToken, which stays null.
         */
        private String accountType = "guest";
        private String csgSubscriberId = "";
        private String paymentSessionToken = "";
        private String viewingPlanId = "";
        private String subscriptionStart = "";
        private String memberId = "";
        private String createdOn = "";
        private String firstName = "";
        private String lastName = "";
        private String email = "";
        private String availableProduct = "";
        private String swid = "";
        private String accessToken;
    }

    private static class GuestWrapper {
        private Guest guest;
    }

    /**
     * Gson fills registerGuest or signInGuest, depending on which mutation produced the reply.
     */
    private SocialGuestModel.SocialGuestData data;

    /**
     * Holds values set on a model whose response carried no guest payload.
     */
    private transient Guest ownGuest;

    public String getGuestId() {
        return getGuest().guestId;
    }

    public String getSessionToken() {
        return getGuest().sessionToken;
    }

    public String getMemberId() {
        return getGuest().memberId;
    }

    public String getSubscriptionStatus() {
        return getGuest().subscriptionStatus;
    }

    public String getAccountType() {
        return getGuest().accountType;
    }

    public String getCsgSubscriberId() {
        return getGuest().csgSubscriberId;
    }

    public String getPaymentSessionToken() {
        return getGuest().paymentSessionToken;
    }

    public String getViewingPlanId() {
        return getGuest().viewingPlanId;
    }

    public String getSubscriptionStart() {
        return getGuest().subscriptionStart;
    }

    public String getCreatedOn() {
        return getGuest().createdOn;
    }

    public String getFirstName() {
        return getGuest().firstName;
    }

    public String getLastName() {
        return getGuest().lastName;
    }

    public String getEmail() {
        return getGuest().email;
    }

    public String getAvailableProduct() {
        return getGuest().availableProduct;
    }

    /**
     * registerGuest wins if both are present. With neither, this model's own guest (once a setter
     * made one) or else the shared NO_GUEST supplies the values, so the getters do not throw on a
     * missing payload.
     */
    private Guest getGuest() {
        if (hasRegisterGuest()) {
            return data.registerGuest.guest;
        } else if (hasSignInGuest()) {
            return data.signInGuest.guest;
        } else {
            return ownGuest != null ? ownGuest : NO_GUEST;
        }
    }

    /**
     * On a model with no reply guest, the first setter call swaps NO_GUEST for a fresh private
     * Guest. The second getGuest call then returns that Guest. Later setters reuse it because it
     * is no longer NO_GUEST. When a reply guest exists, setters write straight into it.
     */
    private Guest getWritableGuest() {
        if (getGuest() == NO_GUEST) {
            ownGuest = new Guest();
        }
        return getGuest();
    }

    private boolean hasSignInGuest() {
        return data != null &&
                data.signInGuest != null &&
                data.signInGuest.guest != null;
    }

    private boolean hasRegisterGuest() {
        return data != null &&
                data.registerGuest != null &&
                data.registerGuest.guest != null;
    }

    public String getSwid() {
        return getGuest().swid;
    }

    public void setSwid(String swid) {
        // For example, with data null, setSwid("x") creates ownGuest, and getSwid() then returns
        // "x".
        getWritableGuest().swid = swid;
    }

    public String getAccessToken() {
        return getGuest().accessToken;
    }

    public void setAccessToken(String accessToken) {
        getWritableGuest().accessToken = accessToken;
    }

    private static class SocialGuestData {
        private GuestWrapper registerGuest;
        private GuestWrapper signInGuest;
    }

    /**
     * One instance is shared by every SocialGuestModel, so it must only ever be read.
     */
    private static final Guest NO_GUEST = new Guest();
}
