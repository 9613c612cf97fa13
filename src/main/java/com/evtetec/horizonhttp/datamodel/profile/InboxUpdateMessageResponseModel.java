package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;

public class InboxUpdateMessageResponseModel extends GraphQlBaseResponseModel {
    static final String RESPONSE_FIELDS = "state";

    private UpdateData data;

    public String getState() {
        // Never null: a missing data object, result or state gives an empty string.
        return (data != null && data.updateMessage != null && data.updateMessage.state != null) ? data.updateMessage.state : "";
    }

    private static class UpdateData {
        private UpdateMessage updateMessage;

        private static class UpdateMessage {
            private String state;
        }
    }
}
