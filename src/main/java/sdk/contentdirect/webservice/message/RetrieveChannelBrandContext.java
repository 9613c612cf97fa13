/*
 * Describes the RetrieveChannelBrandContext call and adds a lookup on the Response:
 * ChannelBrandContexts carry entitlement flags and ids while ChannelBrands carry thumbnails, and
 * getEntitledChannelBrandThumbnails joins the two by numeric id. A private map from parsed
 * thumbnail id to thumbnail is built once, the entitled list is then built once from it, and both
 * stay cached on the Response for later calls.
 */
package sdk.contentdirect.webservice.message;

import com.cd.sdk.lib.models.Identifier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.ChannelBrandContext;
import sdk.contentdirect.webservice.models.ChannelBrandThumbnail;

public class RetrieveChannelBrandContext {
    private static String serviceName = "RetrieveChannelBrandContext";

    public static Request createEmptyRequest(){
        RetrieveChannelBrandContext exposingClass = new RetrieveChannelBrandContext();
        return exposingClass.new Request();
    }

    public class Response extends CoreResponseBase{
        
    	public List<ChannelBrandContext> ChannelBrandContexts;
    	
    	public List<ChannelBrandThumbnail> ChannelBrands;

    	public String ContextId;
    	
    	private Map<Integer, ChannelBrandThumbnail> thumbnailsById;
    	
    	// Filled lazily by getEntitledChannelBrandThumbnails().
    	public List<ChannelBrandThumbnail> mEntitledChannelBrandThumbnails;

        public Response(){
            ServiceName = serviceName;
        }
        
        public List<ChannelBrandThumbnail> getEntitledChannelBrandThumbnails() {
        	// Null here means there is nothing to join; because this check runs before the cache,
        	// the result turns null again if either list is later cleared.
        	if (ChannelBrands == null || ChannelBrandContexts == null || ChannelBrandContexts.isEmpty()) {
        		return null;
        	} 
        	
        	// The cache is built once, so changes to either list after the first successful call
        	// are not seen.
        	if (mEntitledChannelBrandThumbnails != null) {
        		return mEntitledChannelBrandThumbnails;
        	}
        	else {
        		mEntitledChannelBrandThumbnails = new ArrayList<ChannelBrandThumbnail>();
        	
	        	// The result follows the order of the contexts; an entitled context whose Id is
	        	// null or has no matching thumbnail adds nothing, so the list can be empty but not
	        	// null.
	        	for (ChannelBrandContext cbc : ChannelBrandContexts) {
	        		if (cbc.Entitled) {
	        			Map<Integer, ChannelBrandThumbnail> cbMap = this.getThumbnailsById();
	        			if (cbc.Id != null && cbMap != null && !cbMap.isEmpty()) {
	        				if (cbMap.containsKey(cbc.Id)) {
	        					mEntitledChannelBrandThumbnails.add(cbMap.get(cbc.Id));
	        				}
	        			}
	        		}
	        	}
        	}
        	
        	return mEntitledChannelBrandThumbnails;
        }
        
        private Map<Integer, ChannelBrandThumbnail> getThumbnailsById()
        {
        	if (thumbnailsById != null) {
        		return thumbnailsById;
        	}
        	
        	// Insertion order follows ChannelBrands; a later thumbnail with the same numeric id
        	// replaces the earlier value but keeps its position.
        	thumbnailsById = new LinkedHashMap<Integer, ChannelBrandThumbnail>();
        	
        	for (ChannelBrandThumbnail cbc : this.ChannelBrands) {
        		if (cbc.Id != null && cbc.Id.Value != null && cbc.StorefrontPageExternalReference != null) {
        			try {
        				// Only ids whose Value parses as an int are kept: "42" becomes key 42,
        				// while a non-numeric Value throws and the catch drops that thumbnail.
        				// Thumbnails without a StorefrontPageExternalReference are left out as
        				// well.
        				int cbIndex = Integer.parseInt(cbc.Id.Value);
        				
        				thumbnailsById.put(cbIndex, cbc);
        			}
        			catch(Exception e){}
        		}
        	} 
        	
        	return thumbnailsById;
        }
    }

    public class Request extends CoreRequestBase{

    	public Integer EntitlementStatus;
    	
    	public List<Identifier> Ids;
    	
        public Request(){
            super(serviceName);
        }
        
        @Override
        public Response getEmptyResponse() {
            return new Response();
        }

        @Override
        public  WebServicesResponseBase parseResponse(String responseString){
            JsonClientResponseParser<Response> parser = new JsonClientResponseParser<Response>(Response.class);
            Response result = (Response)parser.fromJSONResponse(responseString);
            return result;
        }
    }
}
