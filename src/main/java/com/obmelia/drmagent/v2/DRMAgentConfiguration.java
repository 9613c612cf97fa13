/*
 * Holds the agent's settings as plain fields with getters and setters: the HTTP helper and
 * timeouts, headless HLS, offline mode, user agent, the licence-acquisition handler, the content
 * cache path and a map of device properties. Nothing here checks values, so whatever a setter is
 * given is kept as it is.
 */
package com.obmelia.drmagent.v2;

import java.util.HashMap;
import java.util.Map;

/**
 * The agent's settings: connections, licence handling, cache place and device properties.
 */
public class DRMAgentConfiguration {

    /**
     * Null until set, like the other object fields.
     */
    private HTTPConnectionHelper httpConnectionHelper;
    private boolean useHeadlessHLS;
    /**
     * Defaults to 30 seconds.
     */
    private int httpConnectionTimeout = 30;
    /**
     * Defaults to 60 seconds.
     */
    private int httpConnectionDataTimeout = 60;
    /**
     * Off unless set.
     */
    private boolean offlineMode;
    private String userAgent;
    private DRMLicenseAcquisitionHandler drmLicenseAcquisitionHandler;
    private String contentCachePath;
    /**
     * Final, so the same map lives as long as the configuration.
     */
    private final Map<String, Object> deviceProperties = new HashMap<String, Object>();

    public HTTPConnectionHelper getHttpConnectionHelper() { return httpConnectionHelper; }

    public void setHttpConnectionHelper(HTTPConnectionHelper helper) { this.httpConnectionHelper = helper; }

    public boolean isUseHeadlessHLS() { return useHeadlessHLS; }

    public void setUseHeadlessHLS(boolean useHeadlessHLS) { this.useHeadlessHLS = useHeadlessHLS; }

    /** Seconds to wait for a connection. */
    public int getHttpConnectionTimeout() { return httpConnectionTimeout; }

    /**
     * No range check: zero or a negative value is stored as given.
     */
    public void setHttpConnectionTimeout(int seconds) { this.httpConnectionTimeout = seconds; }

    /** Seconds to wait for data on an open connection. */
    public int getHttpConnectionDataTimeout() { return httpConnectionDataTimeout; }

    public void setHttpConnectionDataTimeout(int seconds) { this.httpConnectionDataTimeout = seconds; }

    public boolean isOfflineMode() { return offlineMode; }

    public void setOfflineMode(boolean offlineMode) { this.offlineMode = offlineMode; }

    public String getUserAgent() { return userAgent; }

    public void setUserAgent(String userAgent) { this.userAgent = userAgent; }

    public DRMLicenseAcquisitionHandler getDRMLicenseAcquisitionHandler() { return drmLicenseAcquisitionHandler; }

    public void setDRMLicenseAcquisitionHandler(DRMLicenseAcquisitionHandler handler) { this.drmLicenseAcquisitionHandler = handler; }

    public String getContentCachePath() { return contentCachePath; }

    public void setContentCachePath(String contentCachePath) { this.contentCachePath = contentCachePath; }

    /** Live map: a value put here applies once the configuration is set on the agent again. */
    public Map<String, Object> getDeviceProperties() { return deviceProperties; }
}
