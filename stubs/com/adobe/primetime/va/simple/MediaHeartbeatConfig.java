// Stand-in for Adobe Primetime media heartbeat's MediaHeartbeatConfig (not served here): the
// settings the app fills in before creating a MediaHeartbeat.
package com.adobe.primetime.va.simple;

public class MediaHeartbeatConfig {
    public String trackingServer;
    public String channel;
    public String appVersion;
    public String ovp;
    public String playerName;
    public Boolean ssl;
    public Boolean debugLogging;
}
