/*
 * Gson reply of the guest status query, with its nested data and guestStatus objects flattened
 * into getters. Only GlobalMessages and Buttons are public, so callers reach the status and
 * product strings through getters but can walk each message's title, body and buttons themselves.
 */
package com.evtetec.horizonhttp.datamodel;

import java.util.List;

/**
 * Reply to GuestStatusRequestModel: {"data": {"guestStatus": {status, availableProduct,
 * globalMessages}}}. Getters give null when the reply has no guestStatus.
 */
public class GuestStatusResponseModel extends GraphQlBaseResponseModel {
    private Data data;

    private static class Data {
        private GuestStatus guestStatus;
    }

    private static class GuestStatus {
        private String status;
        private String availableProduct;
        private List<GlobalMessages> globalMessages;
    }

    public static class GlobalMessages {
        private String title;
        private String body;
        private List<Buttons> buttons;

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public List<Buttons> getButtons() {
            return buttons;
        }
    }

    public static class Buttons {
        private String key;
        private String label;

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * A shared null check for every getter: when data or guestStatus is missing, each getter
     * passes on null instead of throwing. A present guestStatus may still carry null fields of its
     * own.
     */
    private GuestStatus guestStatus() {
        return data == null ? null : data.guestStatus;
    }

    public String getGuestStatus() {
        return guestStatus() == null ? null : guestStatus().status;
    }

    public String getGuestAvailableProduct() {
        return guestStatus() == null ? null : guestStatus().availableProduct;
    }

    public List<GlobalMessages> getGlobalMessages() {
        return guestStatus() == null ? null : guestStatus().globalMessages;
    }
}
