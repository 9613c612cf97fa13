/*
 * Builds a GraphQL mutation that sets the state of one inbox message for a profile. The
 * constructor wraps the guest id and token as guestData and stores it with the profile id, message
 * id and state in Variables, whose field names match the query's $-parameters. The reply selection
 * comes from InboxUpdateMessageResponseModel.RESPONSE_FIELDS, so the field requested and the field
 * parsed stay the same.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;
import com.evtetec.horizonhttp.datamodel.session.GuestDataInputModel;

public class InboxUpdateMessageRequestModel extends BaseModel implements IGraphQlRequestModel{
    private final String query = "mutation UpdateMessage($guestData: GuestDataInput!, $profileId: String!, $inboxMessageId: String!, $state: InboxMessageStateEnum!) {  " +
            "updateMessage(guestData: $guestData, profileId: $profileId, inboxMessageId: $inboxMessageId, state: $state) {" +
            InboxUpdateMessageResponseModel.RESPONSE_FIELDS +
            "  }" +
            "}";

    private final Variables variables;

    public InboxUpdateMessageRequestModel(String guestId, String disneyIdToken, String profileId, String inboxMessageId, String state) {
        final GuestDataInputModel guestData = new GuestDataInputModel(guestId, disneyIdToken);
        variables = new Variables(guestData, profileId, inboxMessageId, state);
    }

    @Override
    public String getUrlTag() {
        return "updateMessage";
    }

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private static class Variables {

        private final GuestDataInputModel guestData;
        private final String profileId;
        private final String inboxMessageId;
        // Held as a plain string, but the query declares it InboxMessageStateEnum!, so it must be
        // one of that enum's names; nothing here checks it.
        private final String state;

        private Variables(GuestDataInputModel guestData, String profileId, String inboxMessageId, String state) {
            this.guestData = guestData;
            this.profileId = profileId;
            this.inboxMessageId = inboxMessageId;
            this.state = state;
        }
    }
}
