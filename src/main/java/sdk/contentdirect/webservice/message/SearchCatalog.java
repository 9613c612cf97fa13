/*
 * Searches the catalog by text, a starts-with prefix, a guide, chosen entity types, a filter
 * identifier and per-entity filters, with paging. The reply is parsed into per-type result lists
 * plus mixed SearchResults. Response also offers lookup maps built lazily from those lists:
 * programs keyed by string in a HashMap, and products, channels and persons in Android
 * SparseArrays. Each map is filled from its list on first use and cached in a private field, so
 * the list must already be set when the getter runs.
 */
package sdk.contentdirect.webservice.message;

import android.util.SparseArray;

import com.cd.sdk.lib.models.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.ChannelFilter;
import sdk.contentdirect.webservice.models.ChannelSearchResult;
import sdk.contentdirect.webservice.models.ChannelThumbnail;
import sdk.contentdirect.webservice.models.EntityType;
import sdk.contentdirect.webservice.models.PersonFilter;
import sdk.contentdirect.webservice.models.PersonSearchResult;
import sdk.contentdirect.webservice.models.PersonThumbnail;
import sdk.contentdirect.webservice.models.ProductFilter;
import sdk.contentdirect.webservice.models.ProductSearchResult;
import sdk.contentdirect.webservice.models.ProductThumbnail;
import sdk.contentdirect.webservice.models.ProgramFilter;
import sdk.contentdirect.webservice.models.ProgramSearchResult;
import sdk.contentdirect.webservice.models.ProgramThumbnail;
import sdk.contentdirect.webservice.models.SearchResult;

public class SearchCatalog 
{
//Request names
	private static String serviceName = "SearchCatalog";
	
	public static Request createEmptyRequest()
	{
		return new SearchCatalog().new Request();
	}

	public class Request extends CoreRequestBase {
		/**
		 * Boxed Integers, so paging values stay null until the caller sets them.
		 */
		public Integer PageSize;
		public Integer PageNumber;
		public String SearchString;
		public String StartsWith;
		public String GuideId;
		/**
		 * Starts as an empty list rather than null, so entity types can be added straight away.
		 */
		public List<EntityType> SearchEntities = new ArrayList<EntityType>();
		public Identifier SearchFilterId;
		public ProductFilter ProductFilter;
		public ProgramFilter ProgramFilter;
		public ChannelFilter ChannelFilter;
		public PersonFilter PersonFilter;
			
		public Request() {
			super(SearchCatalog.serviceName);
		}
		
		public Response getEmptyResponse() {
			return new Response();
		}
		
		public WebServicesResponseBase parseResponse(String response)
		{				
			JsonClientResponseParser<Response> responseParser = new JsonClientResponseParser<Response>(Response.class);					
			return responseParser.fromJSONResponse(response);			
		}
		
	}
	
	public class Response extends CoreResponseBase {
		public Integer RecordCount;
		public Integer PageCount;
		public String GuideId;
		public List<ProductSearchResult> Products;
		public List<ProgramSearchResult> Programs;
		public List<ChannelSearchResult> Channels;
		public List<PersonSearchResult> Persons;
		public List<SearchResult> SearchResults;
		public String ContextId;
		
		private Map<String, ProgramThumbnail> programSearchResults;
		private SparseArray<ProductThumbnail> productSearchResults;
		private SparseArray<ChannelThumbnail> channelSearchResults;
		private SparseArray<PersonThumbnail> personSearchResults;

		public Response() {
			ServiceName = SearchCatalog.serviceName;
		}
		
		public Map<String, ProgramThumbnail> getProgramSearchResultMap(){
			// The map is rebuilt when it is missing or empty, so an empty Programs list causes a
			// rebuild on every call. A filled map is built once, and later changes to Programs are
			// not reflected in it.
			if( programSearchResults == null || programSearchResults.size() == 0){
				programSearchResults = new HashMap<String, ProgramThumbnail>();
				// Programs must not be null here or the loop throws NullPointerException; if a Key
				// repeats, the last Value stays.
				for(ProgramSearchResult programSearchResult : Programs){
					programSearchResults.put(programSearchResult.Key, programSearchResult.Value);
				}
			}
			return this.programSearchResults;
		}
		
		public SparseArray<ProductThumbnail> getProductSearchResultMap(){
			// Same caching as the program map; SparseArray.put replaces an existing key, so the
			// last of any duplicate keys wins.
			if( productSearchResults == null || productSearchResults.size() == 0){
				productSearchResults = new SparseArray<ProductThumbnail>();
				// Products must be non-null whenever the cache is empty or missing.
				for(ProductSearchResult productSearchResult : Products){
					productSearchResults.put(productSearchResult.Key, productSearchResult.Value);
				}
			}
			return this.productSearchResults;
		}
		
		public SparseArray<PersonThumbnail> getPersonsSearchResultMap(){
			if( personSearchResults == null || personSearchResults.size() == 0){
				personSearchResults = new SparseArray<PersonThumbnail>();
				// Persons must be non-null whenever the cache is empty or missing; a repeated Key
				// keeps the last thumbnail.
				for(PersonSearchResult personSearchResult : Persons){
					personSearchResults.put(personSearchResult.Key, personSearchResult.Value);
				}
			}
			return this.personSearchResults;
		}
		
		public SparseArray<ChannelThumbnail> getChannelSearchResultMap(){
			if( channelSearchResults == null || channelSearchResults.size() == 0){
				channelSearchResults = new SparseArray<ChannelThumbnail>();
				// The loop variable has the same name as the field, so the field is reached
				// through "this"; otherwise this follows the same rebuild-when-empty pattern as
				// the other maps.
				for(ChannelSearchResult channelSearchResults : Channels ){
					this.channelSearchResults.put(channelSearchResults.Key, channelSearchResults.Value);
				}
			}			
			return this.channelSearchResults;
			
		}
		
	}

}
