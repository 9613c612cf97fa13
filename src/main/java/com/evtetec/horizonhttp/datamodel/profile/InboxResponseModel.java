/*
 * Parses an inboxMessages GraphQL reply into an unread count and a message list, and holds the two
 * field selections that InboxRequestModel places in its queries. Missing parts of the reply give
 * 0, a shared empty list or a shared empty message instead of null.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;
import com.evtetec.horizonhttp.datamodel.items.InboxMessageModel;

import java.util.ArrayList;
import java.util.List;

public class InboxResponseModel extends GraphQlBaseResponseModel {
    static final String MESSAGE_RESPONSE_FIELDS = "messages {state, id, name, linkedContentId, seasonNumber, couponDefinitionId," +
            "message {  title, description, image, buttonLabel1, buttonLabel2, buttonUrl2" +
            "}" +
            "}";
    static final String UNREAD_COUNT_RESPONSE_FIELDS = "unreadCount";
    /**
     * Shared static instances returned for missing data; callers must not change them, because
     * every later caller gets the same objects.
     */
    private static final InboxMessageModel EMPTY_INBOX_MESSAGE = new InboxMessageModel();

    private static final List<InboxMessageModel> EMPTY_INBOX_MESSAGES = new ArrayList<InboxMessageModel>();

    private InboxData data;

    /**
     * Returns 0 when data or inboxMessages is missing; a reply to the message-list query has no
     * unreadCount, so it also reads 0.
     */
    public int getUnreadCount() {
        if (data != null && data.inboxMessages != null) {
            return data.inboxMessages.unreadCount;
        }
        return 0;
    }

    public List<InboxMessageModel> getInboxMessages() {
        if (data != null && data.inboxMessages != null && data.inboxMessages.messages != null) {
            return data.inboxMessages.messages;
        }
        return EMPTY_INBOX_MESSAGES;
    }

    /**
     * An index outside 0 to size-1 returns the shared empty message instead of throwing; for
     * example, index 3 on a three-item list gives EMPTY_INBOX_MESSAGE.
     */
    public InboxMessageModel getInboxMessage(int index) {
        final List<InboxMessageModel> inboxMessages = getInboxMessages();
        if (index >= 0 && index < inboxMessages.size()) {
            return inboxMessages.get(index);
        }
        return EMPTY_INBOX_MESSAGE;
    }

    private static class InboxMessages {
        private List<InboxMessageModel> messages;
        private int unreadCount;
    }

    private static class InboxData {
        private InboxMessages inboxMessages;
    }
}
