package com.cd.sdk.lib.models.requests;

/**
 * A request to rebuild the download queue from the stored downloads.
 */
public class RecreateDownloadQueueRequest extends RequestBase {
}
