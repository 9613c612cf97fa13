/*
 * Fetches the subscriber wallet. The Request chooses a currency and whether to return account
 * balances or enforce the session country. parseResponse reads the reply into payment instruments,
 * account balances, available instrument types and a context id. Request and Response share the
 * "RetrieveWallet" service name.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.AccountBalance;
import sdk.contentdirect.webservice.models.PaymentInstrument;
import sdk.contentdirect.webservice.models.PaymentInstrumentTypeOption;

public class RetrieveWallet {
	private static String serviceName = "RetrieveWallet";

		
	public static Request createEmptyRequest()
	{
		return new RetrieveWallet().new Request();
	}
	
	public class Request extends CoreRequestBase {
		public String Currency;
		/**
		 * Boxed, so it stays null when unset, while the two primitive booleans below start false.
		 */
		public Integer BradableCurrency;
		public boolean ReturnAccountBalances;
		public boolean EnforeSessionCountry;

		public Request()  {
			super(RetrieveWallet.serviceName);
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
		public Response() {
			ServiceName = RetrieveWallet.serviceName;
		}

        /**
         * Declared after the constructor but without initialisers, so these fields start null
         * whatever their position.
         */
        public List<PaymentInstrument> PaymentInstruments;

        public List<AccountBalance> AccountBalances;
        
        public List<PaymentInstrumentTypeOption> AvailableTypes;

        public String ContextId;
    
    }
}
