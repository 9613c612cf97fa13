/*
 * Builds a GraphQL inbox query for one profile and locale, in one of two forms chosen at
 * construction: one asks only for the unread count, the other for the full message list. Both
 * forms take the same arguments, so one Variables object of guest data, profile id and locale
 * serves either. The field selections come from constants in InboxResponseModel, which keeps the
 * request and the parser of its reply in step. getUrlTag returns inboxMessages for both forms.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;
import com.evtetec.horizonhttp.datamodel.session.GuestDataInputModel;

public class InboxRequestModel extends BaseModel implements IGraphQlRequestModel {

    private static final String UNREAD_COUNT_QUERY = "query InboxMessages($guestData: GuestDataInput!, $profileId: String!, $localeIso: String!) {  " +
            "inboxMessages(guestData: $guestData, profileId: $profileId, localeIso: $localeIso) {" +
            InboxResponseModel.UNREAD_COUNT_RESPONSE_FIELDS +
            "  }" +
            "}";
    private static final String MESSAGES_QUERY = "query InboxMessages($guestData: GuestDataInput!, $profileId: String!, $localeIso: String!) {  " +
            "inboxMessages(guestData: $guestData, profileId: $profileId, localeIso: $localeIso) {" +
            InboxResponseModel.MESSAGE_RESPONSE_FIELDS +
            "  }" +
            "}";

    private final Variables variables;
    private final String query;

    public InboxRequestModel(String guestId, String disneyIdToken, String profileId, String localeIso, boolean requestUnreadCount) {
        final GuestDataInputModel guestData = new GuestDataInputModel(guestId, disneyIdToken);
        variables = new Variables(guestData, profileId, localeIso);
        // For example, true selects UNREAD_COUNT_QUERY, so the reply fills only unreadCount, and
        // getInboxMessages on that reply gives the empty list.
        query = requestUnreadCount ? UNREAD_COUNT_QUERY : MESSAGES_QUERY;
    }

    @Override
    public String getUrlTag() {
        return "inboxMessages";
    }

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private static class Variables {

        // Named guestData, not guest, to match $guestData in both queries.
        private final GuestDataInputModel guestData;
        private final String profileId;
        private final String localeIso;

        private Variables(GuestDataInputModel guestData, String profileId, String localeIso) {
            this.guestData = guestData;
            this.profileId = profileId;
            this.localeIso = localeIso;
        }
    }
}
