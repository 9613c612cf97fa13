/*
 * Common base for web service requests. It holds the device, channel, language, session,
 * subscriber and system identifiers sent with each call, plus transient settings for caching,
 * session-expiry handling and service URLs. Subclasses pass their service name to the constructor,
 * which becomes the request key. They override getEmptyResponse and parseResponse to produce their
 * own Response type, while the defaults here yield plain WebServicesResponseBase objects.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.common.message.RequestBase;
import sdk.contentdirect.webservice.json.JsonClientResponseParser;

public class WebServicesRequestBase extends RequestBase
{
	public String  DeviceId;
	public String  DeviceType;
	public String  DistributionChannel; 
	public String Language;
	public String SessionId;
	public String  SubscriberExternalReference;
	public String SubscriberExternalReferenceType;
	public String SystemId;
	public Integer SubscriberId;
	
	/**
	 * Explicitly null until a caller supplies a key.
	 */
	public String  AuthenticationKey = null;
	
	/**
	 * Transient fields are left out of Java serialization and are skipped by Gson by default;
	 * session-expiry handling starts enabled, while both caching flags start false.
	 */
	public transient boolean handleSessionExpired = true;
	public transient boolean refreshCachedResponse;
	public transient boolean cacheResponse;
	public transient String RequestName;
	public transient String mantleDomain;
	public transient String ServicesDomain;
	public transient String MetadataServicesUrl;
	public transient String SubscriberServiceUrl;

	public WebServicesRequestBase(String requestName)
	{
		this.RequestName = requestName;
	}
	/**
	 * Default for requests with no typed reply; subclasses override this to return their own
	 * Response.
	 */
	public WebServicesResponseBase getEmptyResponse()
	{
		return new WebServicesResponseBase();
	}
	public WebServicesResponseBase parseResponse(String response)
	{
		JsonClientResponseParser<WebServicesResponseBase> parser = new JsonClientResponseParser<WebServicesResponseBase>(WebServicesResponseBase.class);
		return parser.fromJSONResponse(response);
	}
	/**
	 * Returns an empty string unless a subclass overrides it.
	 */
	public String GetRequestUrl()
	{
		return "";
	}
	
	/**
	 * The key is the service name given to the constructor, so every request for one service
	 * shares one key.
	 */
	public String getRequestKey()
	{
		return this.RequestName;
	}
	
	
}
