/*
 * Holds one inbox message. The state strings and the RESPONSE_FIELDS selection, including its
 * nested message block, are kept together here. Nested message and content objects may be absent.
 * The private getMessage and getContent return shared empty instances in that case, so every
 * public getter can read a field without a null check. Content is not part of the selection, and
 * it is filled only by calling setContent.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.evtetec.horizonhttp.datamodel.BaseModel;

public class InboxMessageModel extends BaseModel {

    public static final String STATE_HIDDEN = "hidden";
    public static final String STATE_READ = "read";
    public static final String STATE_UNREAD = "unread";

    /**
     * Lists the fields to request, with the message sub-fields inside braces. couponDefinitionId
     * has no space after its comma, and the items still separate at the comma. content is not in
     * this list.
     */
    public static final String RESPONSE_FIELDS =
            "state, " +
            "id, " +
            "name, " +
            "linkedContentId, " +
            "seasonNumber, " +
            "couponDefinitionId," +
            "message {" +
            "  title, " +
            "description, " +
            "image, " +
            "buttonLabel1, " +
            "buttonLabel2, " +
            "buttonUrl2}";

    /**
     * Starts every string at "", so a key absent from the response reads as empty text rather than
     * null.
     */
    private String state = "";
    private String id = "";
    private String name = "";
    private String linkedContentId = "";
    private String seasonNumber = "";
    private String couponDefinitionId = "";
    private Message message;
    private Content content;

    /**
     * Is shared by every instance and never written to. An empty message therefore reads "" from
     * every message getter.
     */
    private static final Message EMPTY_MESSAGE = new Message();
    /**
     * Gives an empty path and type when setContent has not been called.
     */
    private static final Content EMPTY_CONTENT = new Content("", "");

    private static class Message {
        private String title = "";
        private String description = "";
        private String image = "";
        private String buttonLabel1 = "";
        private String buttonLabel2 = "";
        private String buttonUrl2 = "";
    }

    /**
     * Falls back to the shared empty object so that the message getters never dereference null.
     */
    private Message getMessage() { return message == null ? EMPTY_MESSAGE : message; }
    private Content getContent() { return content == null ? EMPTY_CONTENT : content; }

    /**
     * Replaces any earlier content with a new object. Null arguments are stored as given.
     */
    public void setContent(String contentPath, String type) {
        content = new Content(contentPath, type);
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLinkedContentId() {
        return linkedContentId;
    }

    public String getSeasonNumber() {
        return seasonNumber;
    }

    public String getCouponDefinitionId() {
        return couponDefinitionId;
    }

    public String getTitle() {
        return getMessage().title;
    }

    public String getDescription() {
        return getMessage().description;
    }

    public String getImage() {
        return getMessage().image;
    }

    public String getButtonLabel1() {
        return getMessage().buttonLabel1;
    }

    public String getButtonLabel2() {
        return getMessage().buttonLabel2;
    }

    public String getButtonUrl2() {
        return getMessage().buttonUrl2;
    }

    public String getContentPath() {
        return getContent().contentPath;
    }

    public String getContentType() {
        return getContent().type;
    }

    private static class Content {
        private String contentPath;
        private String type;

        public Content(String contentPath, String type) {
            this.contentPath = contentPath;
            this.type = type;
        }
    }
}
