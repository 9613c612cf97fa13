/*
 * Plain log entry whose public fields Gson writes under snake_case keys such as content_id,
 * parent_id and current_position. The constructor sets all eight fields. progress and
 * currentPosition are floats.
 */
package com.evtetec.horizonhttp.datamodel.account;

import com.google.gson.annotations.SerializedName;

public class LogModel {
    @SerializedName(value = "type")
    public String type;

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "timestamp")
    public String timestamp;

    @SerializedName(value = "content_id")
    public String contentId;

    @SerializedName(value = "parent_id")
    public String parentId;

    @SerializedName(value = "progress")
    public float progress;

    @SerializedName(value = "context")
    public String context;

    @SerializedName(value = "current_position")
    public float currentPosition;

    /**
     * context comes before progress and currentPosition in the parameter list, so callers must
     * pass the arguments in this order, not in field order.
     */
    public LogModel(String type, String id, String timestamp, String contentId, String parentId, String context, float progress, float currentPosition) {
        this.type = type;
        this.id = id;
        this.timestamp = timestamp;
        this.contentId = contentId;
        this.parentId = parentId;
        this.progress = progress;
        this.context = context;
        this.currentPosition = currentPosition;
    }
}
