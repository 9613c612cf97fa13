/*
 * Builds the linkAccount GraphQL mutation by packing four identifiers into one GuestInput
 * variable. It also declares a nested Response type whose getStatus reads linkAccount.status, with
 * false as the fallback.
 */
package com.evtetec.horizonhttp.datamodel.account;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;

public class LinkAccountRequestModel extends BaseModel implements IGraphQlRequestModel {
    private String query;
    private Variables variables;

    public LinkAccountRequestModel(String swid, String subscriberId, String csgSessionId,
                                   String sessionToken) {
        // The query is inline and selects only status, the one field that Response and LinkAccount
        // hold.
        this.query  = "mutation LinkAccount($guestInput: GuestInput) {" +
                "  linkAccount(guestData: $guestInput) {" +
                "    status" +
                "  }" +
                "}";

        GuestInput guestInput = new GuestInput(swid, subscriberId,  csgSessionId,  sessionToken);
        this.variables = new Variables(guestInput);
    }


    @Override
    public String getUrlTag() {
        return "linkAccount";
    }

    private static class Variables {
        private GuestInput guestInput;

        Variables(GuestInput guestInput) {
            this.guestInput = guestInput;
        }
    }
    private static class GuestInput {
        private String guestId;
        private String swid;
        private String sessionToken;
        private String accessToken;

        /**
         * Each argument is stored under a different name: swid goes to guestId, subscriberId to
         * swid, csgSessionId to sessionToken, and sessionToken to accessToken. The JSON keys
         * follow the field names, not the parameter names.
         */
        GuestInput(String swid, String subscriberId, String csgSessionId, String sessionToken) {
            this.guestId = swid;
            this.swid = subscriberId;
            this.sessionToken = csgSessionId;
            this.accessToken = sessionToken;
        }
    }

    public static class Response {
        LinkAccount linkAccount;

        Response(LinkAccount linkAccount) {
            this.linkAccount = linkAccount;
        }

        /**
         * Returns false when linkAccount is null, so a missing result reads the same as a false
         * status.
         */
        public boolean getStatus() {
            if (linkAccount != null) {
                return linkAccount.status;
            }

            return false;
        }
    }


    private static class LinkAccount {
        private boolean status;

        LinkAccount(boolean status) {
            this.status = status;
        }
    }
}
