/*
 * Pairs a content with the handler that fetches its licence, plus optional custom data and whether
 * the acquisition runs asynchronously.
 */
package com.obmelia.drmagent.v2;

/**
 * One licence acquisition for a content, through a handler that talks to the licence server.
 */
public class AcquireLicenseRequest {

    private final DRMContent drmContent;
    private final DRMLicenseAcquisitionHandler handler;
    /**
     * Null until set.
     */
    private String customData;
    /**
     * Asynchronous unless the caller sets it to false.
     */
    private boolean useAsync = true;

    public AcquireLicenseRequest(DRMContent drmContent, DRMLicenseAcquisitionHandler handler) {
        this.drmContent = drmContent;
        this.handler = handler;
    }

    public DRMContent getDRMContent() {
        return drmContent;
    }

    public DRMLicenseAcquisitionHandler getDRMLicenseAcquisitionHandler() {
        return handler;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public boolean isUseAsync() {
        return useAsync;
    }

    public void setUseAsync(boolean useAsync) {
        this.useAsync = useAsync;
    }
}
