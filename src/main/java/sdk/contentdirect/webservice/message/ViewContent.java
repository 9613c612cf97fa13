/*
 * Message pair for the ViewContent service. The Request picks content by internal id or by
 * external reference for the product, the pricing plan or both, along with media, preview and
 * format choices, delivery capability, channel and quality limit. The Response describes the
 * granted media, clip timing, program and airing context, the available and viewable media, and
 * any updated policies. Integer codes for content type, media type and media subtype are exposed
 * as Enumerations values through getters and setters that convert in both directions.
 */
package sdk.contentdirect.webservice.message;

import com.cd.sdk.lib.models.Identifier;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.AiringThumbnail;
import sdk.contentdirect.webservice.models.MediaThumbnail;
import sdk.contentdirect.webservice.models.ProgramContext;
import sdk.contentdirect.webservice.models.ProgramThumbnail;
import sdk.contentdirect.webservice.models.PurchasedProductPolicy;
import sdk.contentdirect.webservice.models.ViewableMedia;
import sdk.contentdirect.webservice.util.Enumerations;

public class ViewContent {
	protected static String SERVICE_NAME = "ViewContent";

	public class Request extends CoreRequestBase {
		public Request() {
			super(SERVICE_NAME);
			owner = ViewContent.this;
		}

		private ViewContent owner;

		/**
		 * Kept as a raw Integer; getType and setType convert between it and ViewContentTypeEnum.
		 */
		public Integer ViewContentType;
		public Integer PricingPlanId;
		public String PricingPlanExternalReference;
		public String PricingPlanExternalReferenceType;
		public Integer ProductId;
		public String ProductExternalReference;
		public String ProductExternalReferenceType;
		public Integer MediaId;
		public Integer PreviewId;
		public List<Integer> SupportedFormats;
		public Boolean SupportsOutputProtection;
		public Integer DeliveryCapability;
		public Identifier ChannelId;
		public Integer MaxQuality;
		public String ViewContentReferenceToClose;
		public String ExternalReference;
		public String ProductPricingPlanExternalReference;
		public String ProductPricingPlanExternalReferenceType;

		@Override
		public ViewContent.Response getEmptyResponse() {
			return owner.new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String response) {
			JsonClientResponseParser<ViewContent.Response> parser = new JsonClientResponseParser<ViewContent.Response>(
					Response.class);
			return parser.fromJSONResponse(response);
		}

		public Enumerations.ViewContentTypeEnum getType() {
			// The stored Integer goes to getEnum unchanged, including null when ViewContentType
			// was never set.
			return Enumerations.ViewContentTypeEnum.getEnum(this.ViewContentType);
		}

		public void setType(Enumerations.ViewContentTypeEnum value) {
			// The value must be non-null, since getValue is called on it.
			this.ViewContentType = value.getValue();
		}

	}

	public class Response extends CoreResponseBase {
		public Response() {
			super();
			this.ServiceName = SERVICE_NAME;
		}

		/**
		 * Private, unlike the other fields, so it is read only through getSubtype and written only
		 * through the MediaSubtypeEnum overload of setType.
		 */
		private Integer mediaSubtype;
		public String MediaName;
		public Integer AssociatedDeliveryCapability;
		public String ViewContentReference;
		public Integer MediaType;
		public Integer ProgressSeconds;
		public Integer ClipStartSeconds;
		public Integer ClipStartFrames;
		public Integer ClipDurationSeconds;
		public Integer ClipDurationFrames;
		public ProgramContext Program;
		public boolean DowngradedDueToOutputProtection;
		public ProgramThumbnail ProgramThumbnail;
		public AiringThumbnail AiringThumbnail;
		public Boolean ArchivedAiring;
		public List<MediaThumbnail> AvailableMedia;
		public List<ViewableMedia> ViewableMedia;
		public List<PurchasedProductPolicy> UpdatedPolicies;

		public Enumerations.MediaSubtypeEnum getSubtype() {
			return Enumerations.MediaSubtypeEnum.getEnum(this.mediaSubtype);
		}

		/**
		 * Overloads setType by argument type: a MediaSubtypeEnum writes mediaSubtype and a
		 * MediaTypeEnum writes MediaType. A bare null argument matches both overloads, so it does
		 * not compile.
		 */
		public void setType(Enumerations.MediaSubtypeEnum value) {
			this.mediaSubtype = value.getValue();
		}

		public Enumerations.MediaTypeEnum getType() {
			// Reads MediaType, the public Integer, so assigning that field directly and calling
			// setType give the same result.
			return Enumerations.MediaTypeEnum.getEnum(this.MediaType);
		}

		public void setType(Enumerations.MediaTypeEnum value) {
			this.MediaType = value.getValue();
		}

	}

	public static ViewContent.Request createEmptyRequest() {
		return (new ViewContent()).new Request();
	}
}
