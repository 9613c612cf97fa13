package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;

import java.net.URL;

/**
 * Utility class to abstract the process of fetching the revocation data 
 * from the remote server.
 */
public final class RevocationDataRetriever {

	public static String logTag = "RevocationDataRetriever";
	/**
	 * Public and mutable, so other code can replace the address before fetching.
	 */
	public static URL revocationUrl;
	
    static{
    	// A failure here is only logged, which leaves revocationUrl null for every later request.
    	try{
        	// Construct the URL pointing to the Microsoft-hosted revocation data.
    		revocationUrl = new URL("http://go.microsoft.com/fwlink/?LinkId=110086");
    		
    	} catch(Exception e) {
    		DRMAgentLogger.e(logTag, "Error while constructing revocation URL: " + e.getMessage(), e);
    	}
    }
	
	/**
	 * @return The raw revocation data as retrieved from the remote server.
	 * 
	 * @throws DRMAgentException if it wasn't possible to retrieve the revocation data for any reason.
	 */
	public static byte[] fetchRevocationData(){
    	try{
    		HttpDataRetriever.RetrievalRequest request = new HttpDataRetriever.RetrievalRequest("RevocationData", HttpDataRetriever.RequestMethod.GET, revocationUrl, 0, false);
    		HttpDataRetriever.Response2 response = new HttpDataRetriever.Response2();
    		HttpDataRetriever.performRequest(request, response);
    		return response.data;
        } catch(DRMAgentException e){
        	DRMAgentLogger.e(logTag, "Error occurred while retrieving revocation data: "+e.getMessage(), e);
        	throw e;
        } catch(Exception e){
        	DRMAgentLogger.e(logTag, "Error occurred while retrieving revocation data: "+e.getMessage(), e);
        	throw new DRMAgentException("Error occurred while retrieving revocation data: "+e.getMessage(), 
					DRMError.IO_HTTP_ERROR, e);
        }
	}
	
	
}
