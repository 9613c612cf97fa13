/*
 * Holds the settings the analytics code reads while sending events: device and user identifiers,
 * app and library versions, batching, queue, flush and session thresholds, and the endpoint and
 * credentials. Most values pass through plain getters and setters. The constructor seeds four
 * defaults, the API host getter lets a non-empty manual host win over the configured one, and the
 * four key and secret setters take a comma-separated list of numbers and store a string derived
 * from them. Integer and Boolean fields the constructor leaves out start null, and unboxing one
 * before it is set throws NullPointerException.
 */
package com.evtetec.data.analytics.config;

import android.text.TextUtils;

import com.evtetec.data.analytics.common.CTOConstants;
import com.evtetec.data.analytics.util.CTOUtils;

public class CTOConfig {
	// intrinsic device data
	private String deviceId;
	private String deviceSubId;
	private String userAgent;

	// app specific settings
	private String ctoAppName;
	private String libVersion;
	private String appVersion;

	// user specific data
	private String userId;
	private String userSubId;
	private String userDomain;
	private String userAndiId;
	
	// whether ANDI is enabled
	private Boolean enableANDI; 

	// various CTOAnalytics settings
	private Boolean debugEnabled;
	/**
	 * Used only when manualApiHost is null or empty; see getApiHost.
	 */
	private String apiHost;
	private int apiVersion;
	private Integer maxBatchSize;
	private Integer minBatchSize;
	private Integer maxCacheSize;
	private Integer flushIntervalInSeconds;
	private Integer flushAtEventCount;
	private Integer sessionExpirationTimeInMilliSecs;
	private Integer sendSessionIdlePingInSeconds;
	private Integer renewSessionAfterIdleInSeconds;
	private Integer maxQueueSize;
	private Integer minQueuingTriggerSize;
	private Integer maxQueueTrimmingSize;
	private Boolean inProduction;
	/**
	 * The four credential fields hold the string derived by cellophaneHashFromArrayString, never
	 * the raw list passed to their setters.
	 */
	private String developmentApiKey;
	private String developmentApiSecret;
	private String productionApiKey;
	private String productionApiSecret;

	// api host set manually; takes precedence over apiHost
	private String manualApiHost;
	
	/**
	 * Constructor that automatically sets some default settings
	 */
	public CTOConfig() {
		maxBatchSize = CTOConstants.DEFAULT_BATCH_SIZE;
		// The minimum batch size is a literal 3 here, while the other defaults come from
		// CTOConstants.
		minBatchSize = 3;
		sessionExpirationTimeInMilliSecs = CTOConstants.DEFAULT_SESSION_EXPIRE_TIME;
		enableANDI = true;
	}

	public String getCtoAppName() {
		return this.ctoAppName;
	}

	public void setCtoAppName(String ctoAppName) {
		this.ctoAppName = ctoAppName;
	}

	public String getApiHost() {
		// TextUtils.isEmpty is true for both null and "", so either falls back to apiHost; for
		// example, manual "" and apiHost "h" returns "h".
		if (!TextUtils.isEmpty(manualApiHost)) {
			return manualApiHost;
		}
		
		return this.apiHost;
	}

	public void setApiHost(String apiHost) {
		this.apiHost = apiHost;
		
		CTOUtils.logDebug("API Host:" + apiHost);
	}
	
	public String getManualApiHost() {
		return manualApiHost;
	}

	public void setManualApiHost(String apiHost) {
		// A null or empty value is still stored below, which clears any earlier override; the log
		// then names the configured host that getApiHost will fall back to.
		if (TextUtils.isEmpty(apiHost)) {
			CTOUtils.logDebug("Start sending data to Api Host in pList: " + this.apiHost);
		} else {
			CTOUtils.logDebug("Start sending data to Api Host: " + apiHost);
		}
		
		this.manualApiHost = apiHost;
	}

	public int getApiVersion() {
		return this.apiVersion;
	}

	public void setApiVersion(int apiVersion) {
		this.apiVersion = apiVersion;
	}

	public Boolean getInProduction() {
		return inProduction;
	}

	public void setInProduction(Boolean inProduction) {
		this.inProduction = inProduction;
	}

	public String getDevelopmentApiKey() {
		return developmentApiKey;
	}

	public void setDevelopmentApiKey(String apiKey) {
		// The getter returns the derived value, so reading a key back never gives the string
		// passed in here.
		developmentApiKey = cellophaneHashFromArrayString(apiKey);
	}

	public String getDevelopmentApiSecret() {
		return developmentApiSecret;
	}

	public void setDevelopmentApiSecret(String apiSecret) {
		developmentApiSecret = cellophaneHashFromArrayString(apiSecret);
	}

	public String getProductionApiKey() {
		return productionApiKey;
	}

	public void setProductionApiKey(String apiKey) {
		productionApiKey = cellophaneHashFromArrayString(apiKey);
	}

	public String getProductionApiSecret() {
		return productionApiSecret;
	}

	public void setProductionApiSecret(String apiSecret) {
		productionApiSecret = cellophaneHashFromArrayString(apiSecret);
	}

	public String getLibVersion() {
		return this.libVersion;
	}

	public void setLibVersion(String libVersion) {
		this.libVersion = libVersion;
	}

	public String getAppVersion() {
		return this.appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserSubId() {
		return userSubId;
	}

	public void setUserSubId(String userSubId) {
		this.userSubId = userSubId;
	}

	public String getUserDomain() {
		return userDomain;
	}

	public void setUserDomain(String userDomain) {
		this.userDomain = userDomain;
	}

	public String getUserAndiId() {
		return userAndiId;
	}

	public void setUserAndiId(String userAndiId) {
		this.userAndiId = userAndiId;
	}

	
	// whether ANDI is enabled
	public Boolean getEnableANDI() {
		return enableANDI;
	}
	
	// turn ANDI on or off
	public void setEnableANDI(Boolean enabled) {
		this.enableANDI = enabled;	
	}
	
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceSubId() {
		return deviceSubId;
	}

	public void setDeviceSubId(String deviceSubId) {
		this.deviceSubId = deviceSubId;
	}

	public Boolean getDebugEnabled() {
		return debugEnabled;
	}

	public void setDebugEnabled(Boolean debugEnabled) {
		this.debugEnabled = debugEnabled;
	}

	public Integer getMaxBatchSize() {
		return maxBatchSize;
	}

	public void setMaxBatchSize(Integer maxBatchSize) {
		this.maxBatchSize = maxBatchSize;
	}

	public Integer getMinBatchSize() {
		return minBatchSize;
	}

	public void setMinBatchSize(Integer minBatchSize) {
		this.minBatchSize = minBatchSize;
	}

	public Integer getMaxCacheSize() {
		return maxCacheSize;
	}

	public void setMaxCacheSize(Integer maxCacheSize) {
		this.maxCacheSize = maxCacheSize;
	}

	public Integer getFlushIntervalInSeconds() {
		return flushIntervalInSeconds;
	}

	public void setFlushIntervalInSeconds(Integer flushIntervalInSeconds) {
		this.flushIntervalInSeconds = flushIntervalInSeconds;
	}

	public Integer getFlushAtEventCount() {
		return flushAtEventCount;
	}

	public void setFlushAtEventCount(Integer flushAtEventCount) {
		this.flushAtEventCount = flushAtEventCount;
	}

	public Integer getSessionExpirationTimeInMilliSecs() {
		return sessionExpirationTimeInMilliSecs;
	}

	public void setSessionExpirationTimeInMilliSecs(Integer sessionExpirationTimeInMilliSecs) {
		this.sessionExpirationTimeInMilliSecs = sessionExpirationTimeInMilliSecs;
	}

	public Integer getSendSessionIdlePingInSeconds() {
		return sendSessionIdlePingInSeconds;
	}

	public void setSendSessionIdlePingInSeconds(Integer sendSessionIdlePingInSeconds) {
		this.sendSessionIdlePingInSeconds = sendSessionIdlePingInSeconds;
	}

	public Integer getRenewSessionAfterIdleInSeconds() {
		return renewSessionAfterIdleInSeconds;
	}

	public void setRenewSessionAfterIdleInSeconds(Integer renewSessionAfterIdleInSeconds) {
		this.renewSessionAfterIdleInSeconds = renewSessionAfterIdleInSeconds;
	}

	public Integer getMaxQueueSize() {
		return maxQueueSize;
	}

	public void setMaxQueueSize(Integer maxQueueSize) {
		this.maxQueueSize = maxQueueSize;
	}

	public Integer getMinQueuingTriggerSize() {
		return minQueuingTriggerSize;
	}

	public void setMinQueuingTriggerSize(Integer minQueuingTriggerSize) {
		this.minQueuingTriggerSize = minQueuingTriggerSize;
	}

	public Integer getMaxQueueTrimmingSize() {
		return maxQueueTrimmingSize;
	}

	public void setMaxQueueTrimmingSize(Integer maxQueueTrimmingSize) {
		this.maxQueueTrimmingSize = maxQueueTrimmingSize;
	}

	public String getUserAgent() {
		return userAgent;
	}
	
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	
	/**
	 * Turns a comma-separated list of integer literals into a byte array and passes it to
	 * CTOUtils.valueFrom256XORString, returning that result or null.
	 */
	private String cellophaneHashFromArrayString(String apic) {
		// String.split drops trailing empty strings, so input made only of commas gives an empty
		// array and a null result, while "" gives one empty element that Integer.decode rejects.
		String chars[] = apic.split(",");
		int charsLength = chars.length;

		// Copy string to byte array so we can get the hash
		if (charsLength > 0) {
			byte[] byteArray = new byte[charsLength];
			for (int i = 0; i < charsLength; i++) {
				// Integer.decode accepts decimal, hex with a 0x or # prefix, and octal with a
				// leading zero; the byte cast keeps the low 8 bits, so "0x41" gives 65 and "300"
				// gives 44. A non-numeric element throws NumberFormatException out through the
				// calling setter.
				byteArray[i] = (byte) Integer.decode(chars[i]).intValue();
			}

			// The whole array length is passed, together with the CTOUtils class object.
			return CTOUtils.valueFrom256XORString(byteArray, byteArray.length,
					com.evtetec.data.analytics.util.CTOUtils.class);
		} else {
			// Reached only when the split produced no elements at all.
			return null;
		}
	}
}
