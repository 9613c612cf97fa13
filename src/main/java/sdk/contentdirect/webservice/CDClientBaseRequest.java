/*
 * Keeps the web-service request header values in a private SharedPreferences file and copies them
 * into outgoing requests. These values are device type, channel, language, system id, service
 * URLs, device credentials, session and subscriber ids, and mantle domain. init writes a full set
 * from a template request, and sync fills each outgoing request from memory or from preferences.
 * The update overloads write back what session, login and device-registration responses return.
 * Values are loaded lazily into the inherited fields and reused, and close wipes the file, after
 * which sync copies nothing until init runs again.
 */
package sdk.contentdirect.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.cd.sdk.lib.models.enums.Enums;

import java.util.logging.Level;

import sdk.contentdirect.common.CommonUtils;
import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.webservice.message.CreateSession;
import sdk.contentdirect.webservice.message.Login;
import sdk.contentdirect.webservice.message.RegisterDevice;
import sdk.contentdirect.webservice.message.UnregisterDevice;
import sdk.contentdirect.webservice.message.WebServicesRequestBase;
import sdk.contentdirect.webservice.message.WebServicesResponseBase;
import sdk.contentdirect.webservice.models.DeviceCredentials;

public class CDClientBaseRequest extends WebServicesRequestBase {

	/**
	 * Every preference key shares this prefix, so all values live in the one preferences file
	 * named by cachePreferencesName under names such as CDClientBaseRequest_SESSIONID.
	 */
	private static String keyPrefix = "CDClientBaseRequest";
	private static String cachePreferencesName = keyPrefix + "_Cache";
	private static String deviceTypeKey = keyPrefix + "_DEVICETYPE";
	private static String distributionChannelKey = keyPrefix + "_DISTCHANNEL";
	private static String languageKey = keyPrefix + "_LANGUAGE";
	private static String systemIdKey = keyPrefix + "_SYSTEMID";
	private static String loginKey = keyPrefix + "_LOGIN";
	private static String servicesDomainKey = keyPrefix + "_DOMAIN";
	private static String serviceHostKey = keyPrefix + "_SERVICEHOST";
	private static String metadataServicesUrlKey = keyPrefix + "_METADATAHOST";
	private static String subscriberServiceUrlKey = keyPrefix + "_SUBSCRIBERSERVICEURL";
	private static String deviceIdKey = keyPrefix + "_DEVICEID";
	private static String serialNumberKey = keyPrefix + "_SERIALNUMBER";
	private static String authenticationKeyKey = keyPrefix + "_DEVICEAUTHKEY";
	private static String sessionIdKey = keyPrefix + "_SESSIONID";
	private static String sessionAuthenticationTypeKey = keyPrefix + "_SESSIONAUTHTYPE";
	private static String sessionCountryKey = keyPrefix + "_SESSIONCOUNTRY";
	private static String subscriberIdKey = keyPrefix + "_SUBSCRIBERID";
	private static String mantleDomainKey = keyPrefix + "_SHARED_PREF_REQUEST_MANTLEDOMAIN";
	/**
	 * Set true by init and false by close; it is not derived from the stored preferences, so it
	 * starts false in each new process even when values were saved earlier.
	 */
	public static boolean IsInitialized = false;
	private static CDClientBaseRequest instance = null;
	private SharedPreferences preferences = null;
	private Context context;
	private String cachedMantleDomain;

	/**
	 * Zero means the type has not been loaded yet.
	 */
	private Integer authenticationType = 0;

	/**
	 * Protected so callers go through getInstance; the Context is kept because init builds a
	 * replacement instance from it.
	 */
	protected CDClientBaseRequest(String requestKey, Context ctx) {
		super(requestKey);
		preferences = ctx.getSharedPreferences(cachePreferencesName, Context.MODE_PRIVATE);
		this.context = ctx;

	}

	/**
	 * Not synchronized; the Context from the first call is kept, and later Context arguments are
	 * ignored until init or close replaces the instance.
	 */
	public static CDClientBaseRequest getInstance(Context ctx) {

		if (instance == null) {
			instance = new CDClientBaseRequest("CDClientBaseRequest", ctx);
		}
		return instance;
	}

	/**
	 * The stored value is cached in the inherited field on the first non-null read; a null result
	 * means init never stored a system id.
	 */
	public String getSystemId() {
		if (this.SystemId == null) {
			this.SystemId = preferences.getString(systemIdKey, null);
		}
		return this.SystemId;
	}

	private String getDeviceId() {
		if (this.DeviceId == null) {
			this.DeviceId = preferences.getString(deviceIdKey, null);
		}
		return this.DeviceId;
	}

	private String getAuthenticationKey() {
		if (this.AuthenticationKey == null) {
			this.AuthenticationKey = preferences.getString(authenticationKeyKey, null);
		}
		return this.AuthenticationKey;
	}
	
	public Integer getAuthenticationType() {
		// A stored zero cannot be told apart from not loaded, so in that case preferences are read
		// again on every call.
		if(authenticationType.intValue() == 0){
			authenticationType = preferences.getInt(sessionAuthenticationTypeKey, 0);
		}
		return authenticationType;
	}

	/**
	 * Not cached: always read from preferences, where sync stores the login of CreateSession
	 * requests and Login responses store the subscriber's login.
	 */
	public String getLogin(){
		return preferences.getString(loginKey, null);
	}
	
	public String getSessionId() {
		if (this.SessionId == null) {
			this.SessionId = preferences.getString(sessionIdKey, null);
		}
		return this.SessionId;
	}

	public Integer getSubscriberId() {
		// The contains check keeps the result null when no subscriber is stored, instead of the
		// default 0 that getInt would return.
		if (this.SubscriberId == null && preferences.contains(subscriberIdKey))
			this.SubscriberId = preferences.getInt(subscriberIdKey, 0);
		return this.SubscriberId;
	}

	public void clearSessionId() {
		Editor editor = preferences.edit();

		// Putting null through the editor removes the key, so a later getSessionId falls back to
		// null.
		editor.putString(sessionIdKey, null);
		editor.commit();

		this.SessionId = null;
	}

	/**
	 * Overwrites every stored header value from the template; a null template field stores null,
	 * which removes that key.
	 */
	public void init(WebServicesRequestBase request) {

		SdkLog.getLogger().log(Level.FINE, "initalizing request values...");
		// The shared instance is replaced by a new object with empty in-memory fields, so later
		// getInstance callers load the freshly written values, while this object keeps writing
		// through its own preferences handle.
		instance = null;
		instance = new CDClientBaseRequest("CDClientBaseRequest", context);

		Editor editor = preferences.edit();

		editor.putString(deviceTypeKey, request.DeviceType);
		editor.putString(distributionChannelKey, request.DistributionChannel);
		editor.putString(languageKey, request.Language);
		editor.putString(systemIdKey, request.SystemId);
		editor.putString(servicesDomainKey, request.ServicesDomain);
		editor.putString(metadataServicesUrlKey, request.MetadataServicesUrl);
		editor.putString(subscriberServiceUrlKey, request.SubscriberServiceUrl);
		editor.putString(deviceIdKey, request.DeviceId);
		editor.putString(authenticationKeyKey, request.AuthenticationKey);
		editor.putString(sessionIdKey, request.SessionId);
		if (request.SubscriberId != null)
			editor.putInt(subscriberIdKey, request.SubscriberId);
		else
			editor.remove(subscriberIdKey);

		// A null or blank mantle domain is stored as an empty string, e.g. "  " becomes "", so
		// sync then hands requests "" rather than null.
		if (null != request.mantleDomain && !request.mantleDomain.trim().isEmpty())
			editor.putString(mantleDomainKey, request.mantleDomain);
		else
			editor.putString(mantleDomainKey, "");

		editor.commit();

		IsInitialized = true;
	}

	public void sync(WebServicesRequestBase request) {

		// A stored system id is taken to mean init has run; without it the request is left
		// untouched and only a warning is logged.
		if(preferences.getString(systemIdKey, null) != null){
			SdkLog.getLogger().log(Level.FINE, "synching request values...");

			// Each field is read from preferences once and then reused from memory, so later
			// changes to the stored value are not seen by this object while the field is non-null.
			if (this.DeviceType == null)
				this.DeviceType = preferences.getString(deviceTypeKey, null);
			request.DeviceType = this.DeviceType;

			if (this.DistributionChannel == null)
				this.DistributionChannel = preferences.getString(
						distributionChannelKey, null);
			request.DistributionChannel = this.DistributionChannel;

			if (this.Language == null)
				this.Language = preferences.getString(languageKey, null);
			request.Language = this.Language;

			request.SystemId = getSystemId();

			if (this.ServicesDomain == null)
				this.ServicesDomain = preferences.getString(servicesDomainKey, null);
			request.ServicesDomain = this.ServicesDomain;

			if (this.MetadataServicesUrl == null)
				this.MetadataServicesUrl = preferences.getString(metadataServicesUrlKey, null);
			request.MetadataServicesUrl = this.MetadataServicesUrl;

			if (this.SubscriberServiceUrl == null)
				this.SubscriberServiceUrl = preferences.getString(subscriberServiceUrlKey, null);
			request.SubscriberServiceUrl = this.SubscriberServiceUrl;

			// A non-empty session id already on the request wins; otherwise the stored one is
			// used, e.g. an empty string on the request is replaced.
			request.SessionId = (!CommonUtils.isNullOrEmpty(request.SessionId)) ? request.SessionId : getSessionId();
			
			if(cachedMantleDomain == null){
				cachedMantleDomain = preferences.getString(mantleDomainKey, null);
			}
			request.mantleDomain = cachedMantleDomain;
			
			request.AuthenticationKey = getAuthenticationKey();
			
			// A device id the caller set is kept, unlike the authentication key, which is always
			// overwritten from storage.
			if (request.DeviceId == null) {
				request.DeviceId = getDeviceId();
			}
			request.SubscriberId = getSubscriberId();

			// The login sent with CreateSession is saved so getLogin can return it later.
			if (request instanceof CreateSession.Request) {
				Editor editor = preferences.edit();
				String newLogin = ((CreateSession.Request) request).Login;
				editor.putString(loginKey, newLogin);
				editor.commit();
			}
			
			// Cases where we never send auth key to web services
			if (request instanceof UnregisterDevice.Request) {
				request.AuthenticationKey = null;
			}
			
		}
		else
			SdkLog.getLogger().log(Level.WARNING, "unable to synch request values. No values have been saved.");
	}

	/**
	 * Replaces any credentials already on the request with a new object holding the stored device
	 * id and authentication key.
	 */
	public void syncRecreateSession(CreateSession.Request request) {
		request.DeviceCredentials = new DeviceCredentials();
		request.DeviceCredentials.AuthenticationKey = getAuthenticationKey();
		request.DeviceCredentials.DeviceId = getDeviceId();
	}

	/**
	 * Only a fault-free response with a non-null ActualSessionId changes anything; the id is saved
	 * and also set in memory so the next sync sends it.
	 */
	public void update(WebServicesResponseBase response) {
		// If response has an actual session Id, update our session id to the
		// actual
		if (response.fault == null) {
			if (response.ActualSessionId != null) {
				SdkLog.getLogger().log(Level.FINE,
						"WebServicesResponseBase: updating to new actual session Id: "
								+ response.ActualSessionId);

				Editor editor = preferences.edit();
				editor.putString(sessionIdKey, response.ActualSessionId);
				editor.commit();

				this.SessionId = response.ActualSessionId;
			}
		}
	}

	/**
	 * On success, stores the session id, authentication type and country, and keeps the stored
	 * subscriber id in step with the session summary: a missing summary or id removes it.
	 */
	public void update(CreateSession.Response response) {
		if (response.fault == null) {
			SdkLog.getLogger().log(Level.FINE,
					"CreateSessionResponse: updating session Id: "
							+ response.SessionId);

			Editor editor = preferences.edit();
			editor.putString(sessionIdKey, response.SessionId);
			editor.putInt(sessionAuthenticationTypeKey, response.AuthenticationType);
			editor.putString(sessionCountryKey, response.Country);

			if(response.SessionSummary != null && response.SessionSummary.SubscriberId != null)
			{
				editor.putInt(subscriberIdKey, response.SessionSummary.SubscriberId);
			}
			else
				editor.remove(subscriberIdKey);

			editor.commit();

			// The in-memory fields are set too because the getters return them without rereading
			// preferences once they are set.
			this.authenticationType = response.AuthenticationType;
			this.SessionId = response.SessionId;
		}
	}

	/**
	 * Unlike the CreateSession overload, this leaves the stored subscriber id as it is and
	 * replaces the authentication type only when the response carries one.
	 */
	public void update(Login.Response response) {
		if (response.fault == null) {
			SdkLog.getLogger().log(Level.FINE,
					"LoginResponse: updating session Id: " + response.SessionId);

			Editor editor = preferences.edit();
			editor.putString(sessionIdKey, response.SessionId);
			// The type arrives as text and is kept as the int that getAuthenticationType reads.
			if (response.SessionAuthenticationType != null)
				editor.putInt(sessionAuthenticationTypeKey, this.authenticationType = Integer.valueOf(response.SessionAuthenticationType));
			editor.putString(sessionCountryKey, response.SessionCountry);
			
			if(response.SubscriberLoginSummary != null)
				editor.putString(loginKey,  response.SubscriberLoginSummary.Login);
				
			editor.commit();
			
			this.SessionId = response.SessionId;
		}
	}

	/**
	 * A fault-free registration always overwrites the stored device id, authentication key and
	 * serial number, so PhysicalDevice must be non-null here.
	 */
	public void update(RegisterDevice.Response response) {
		if (response.fault == null) {
			Editor editor = preferences.edit();

			// Update session stuff

			if (response.SessionId != null && !response.SessionId.isEmpty()) {
				// A returned session means the device is now authenticated, so the type becomes
				// AUTHENTICATED_DEVICE whatever it was before.
				authenticationType = Enums.SessionAuthenticationType.AUTHENTICATED_DEVICE.getValue();
				this.SessionId = response.SessionId;
				SdkLog.getLogger().log(
						Level.FINE,
						"RegisterSubscriberDeviceResponse: updating session Id: "
								+ response.SessionId);

				editor.putString(sessionIdKey, response.SessionId);
				editor.putInt(sessionAuthenticationTypeKey, this.authenticationType);
				Integer subId = response.SessionSummary != null ? response.SessionSummary.SubscriberId : null;
				if (subId != null)
					editor.putInt(subscriberIdKey, subId);
				else
					editor.remove(subscriberIdKey);
			}
			// Assume new actual session returned if requested
			else if (response.ActualSessionId != null) {
				SdkLog.getLogger()
						.log(Level.FINE,
								"RegisterSubscriberDeviceResponse: updating to new actual session Id: "
										+ response.ActualSessionId);

				// This branch leaves the stored authentication type and subscriber id unchanged.
				editor.putString(sessionIdKey, response.ActualSessionId);
				this.SessionId = response.ActualSessionId;
			}
	
			// Update the device Id
			SdkLog.getLogger().log(Level.FINE,
					"RegisterSubscriberDeviceResponse: updated device id to "
							+ response.PhysicalDevice.DeviceId);
			editor.putString(deviceIdKey, response.PhysicalDevice.DeviceId);
			// Update the authentication key
			SdkLog.getLogger().log(Level.FINE,
					"RegisterSubscriberDeviceResponse: updated auth key.");
			editor.putString(authenticationKeyKey,
					response.PhysicalDevice.AuthenticationKey);
			// Update the serial number
			SdkLog.getLogger().log(
					Level.FINE,
					"RegisterSubscriberDeviceResponse: updating serial number to "
							+ response.PhysicalDevice.SerialNumber);
			editor.putString(serialNumberKey,
					response.PhysicalDevice.SerialNumber);

			editor.commit();
		}
	}

	/**
	 * A fault-free response wipes every stored value, login and device credentials included, and
	 * drops the shared instance, so sync logs its warning until init runs again.
	 */
	public void close(WebServicesResponseBase response) {
		if (response.fault == null) {
			Editor editor = preferences.edit();
			editor.clear();
			editor.commit();
			instance = null;
			CDClientBaseRequest.IsInitialized = false;
			SdkLog.getLogger().log(Level.INFO, "Clearing all base request data.");
		}
	}
}
