/*
 * Translates the int result codes returned by the native DRM calls into enum constants that carry
 * a human-readable description. Each constant stores its code and text. A static map keyed by code
 * is filled once when the class initializes, so get(int) resolves a native return value to its
 * constant with a hash lookup instead of a scan. ASCMultiDRMFile compares native results against
 * DRMAPI_SUCCESS and DRMAPI_E_FILE_EOF through getErrorCode, and uses get plus getDescription to
 * build DRMFileException messages.
 */
package asc.sdk.lib.multiagentdrm.enums;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 *	<p>
 * All the error codes that can be returned by the DRM API.
 * @extends Enum
 * @category Error Code ENums Class
 * 
 */
public enum DRMAPIErrorCodes {
	
	/*====================================================================================
	 * 
	 * Local Data
	 * 
	=====================================================================================*/
	DRMAPI_SUCCESS(0, "The operation has succeeded"),
    /**
     * Failure codes are negative and mostly count down by one, but no constant uses -25, so
     * get(-25) returns null, as does any other code not listed here.
     */
    DRMAPI_E_FAIL(-1, "General failure"),
    DRMAPI_E_INVALIDARG(-2, "An invalid argument has been passed to the function."),
    DRMAPI_E_NOMEMORY(-3, "Memory allocation failed."),
    DRMAPI_E_INITIALIZATION_FAILED(-4, "Initialization of the DRM system has failed."),
    DRMAPI_E_FILE_OPEN(-5, "The requested operation has failed due to an error in opening a file."),
    DRMAPI_E_FILE_CLOSE(-6, "The requested operation has failed due to an error in closing a file."),
    /**
     * The description has an embedded newline, so messages built from it, such as DRMFileException
     * text, span two lines.
     */
    DRMAPI_E_FILE_SEEK(-7, "The requested operation has failed due to an error when seeking within\n" + " a file."),
    DRMAPI_E_FILE_READ(-8, "The requested operation has failed due to an error when reading from a\n" + " file."),
    /**
     * ASCMultiDRMFile.readProtectedFileOfLength treats this code like success and returns it
     * instead of throwing, so callers can detect the end of the data.
     */
    DRMAPI_E_FILE_EOF(-9, "End of file has been reached during a READ operation."),
    DRMAPI_E_FILE_GETSIZE(-10, "The requested operation has failed due to an error when getting the size\n" + " of a file."),
    DRMAPI_E_NOT_SUPPORTED(-11, "The requested operation or feature is not supported."),
    DRMAPI_E_BUFFER_TOO_SMALL(-12, "Failure due to supplying an input buffer of insufficient size."),
    DRMAPI_E_NON_DRM_FILE(-13, "The requested DRM operation has failed because the input file is not DRM\n" + " protected."),
    DRMAPI_E_NO_RIGHTS(-14, "The requested operation has failed because no rights are available."),
    DRMAPI_E_NOT_IN_DOMAIN(-15, "The requested operation has failed because the device is not in a domain\n" + " or the existing domain certificate needs to be renewed"),
    DRMAPI_E_USER_CANCEL(-16, "The requested operation has been cancelled (in a callback)."),
    DRMAPI_E_NOT_FOUND(-17, "The operation has failed because a required resource cannot be found."),
    DRMAPI_E_AUTHENTICATION_FAILED(-18, "The operation has failed due to an error in authenticating the caller of this API."),
    DRMAPI_E_EXTENDED_RESTRICTION_NOT_UNDERSTOOD(-19, "An extensible restriction was not understood by the app, and is marked\n" + " as being required"),
    DRMAPI_E_SYSTEM_TIME_NOT_TRUSTED(-20, "Time rollback detected, connection to the secure time server failed or\n" + " the device system time is before the trusted time from time server"),
    DRMAPI_E_FILE_WRITE(-21, "The requested operation has failed due to an error when writing to a\n" + " file or socket."),
    DRMAPI_E_POLICY_CHECK_FAIL(-22, "The requested operation has failed due to failed policy check. This typically means\n" + " that the device uses a/v output device but the license doesnt allows it."),
    RMAPI_E_CONSISTENCY_CHECK_FAILED(-23, "The operation has failed due to a failure during a environment consistency check"),
    DRMAPI_E_POLICY_INFO_NOT_AVAILABLE(-24, "The requested operation has failed due to missing OPL policy data. This typically means\n" + " that either the license didn't have any policy data or the OPL request API was called\n" + " before binding to a valid license (as with DrmAgent_AV_FinalizeInit)."),
    DRMAPI_E_CRYPTO(-26, "Crypto error (corrupt credentials, encryption/decryption failure, misc. crypto algorithm\n" + " failures)"),
    DRMAPI_E_NETWORK(-27, "Connection or DNS error"),
    DRMAPI_E_XML(-28, "XML parsing error"),
    DRMAPI_E_SECURE_STORE(-29, "Secure Store general error"),
    DRMAPI_E_SECURE_STORE_OPEN(-30, "Secure Store open failed"),
    DRMAPI_E_SECURE_STORE_KEY_NOT_FOUND(-31, "Secure Store key not found"),
    DRMAPI_E_DATABASE_KEY_MISMATCH(-32, "Database key mismatch, possible Device ID change"),
    DRMAPI_E_BAD_KEY(-33, "Invalid decryption key"),
    DRMAPI_E_HTTP(-34, "Server returned an HTTP error code (e.g. 404, 500, etc.)"),
    DRMAPI_E_LICENSE(-35, "Error during processing of a license"),
    DRMAPI_E_BLACKOUT(-36, "PlayReady Live TV Only - The stream has a blackout in progress, decryption is not possible"),
    DRMAPI_E_PARSE_FAILED(-37, "Parsing of data (eg. a TS segment) failed"),
    DRMAPI_E_EMBEDDED_STORE_NOT_UPDATED(-38, "PR SDK Reported that the mbedded store was not updated.\n" + " Possible reasons: No license to embed, or no place to embed."),
    DRMAPI_E_WATERMARKING_FAILED(-39, "Watermarking failed"),
    DRMAPI_E_RAD_NOT_ALLOWED(-40, "The requested feature is now allowed by RAD"),
    DRMAPI_E_DEVCERT_TEMPLATE(-41, "Can't read device certificate template or template is invalid or exceeds size limit"),
    DRMAPI_E_DEVCERT(-42, "Can't read/write device certificate or certifcate exceeded size limit"),
    DRMAPI_E_PRIVKEY(-43, "Can't read or store private key");
	
	
	// Local Data members of the enum
    private final int mCode;
    /**
     * Set once in the constructor and never changed, so descriptions and the map keys stay fixed
     * for the life of the class.
     */
    private final String mDescription;
    
    // Map used for doing fast lookups of the enum
    private static final Map<Integer, DRMAPIErrorCodes> lookup = new HashMap<Integer, DRMAPIErrorCodes>();
    
    /*====================================================================================
	 * 
	 * Static Block of the enum
	 * 
	=====================================================================================*/
    
    static {
    	// Fills the lookup table with enum values
        for (DRMAPIErrorCodes s : EnumSet.allOf(DRMAPIErrorCodes.class)) {
            // Keys come from getErrorCode, so each code must stay unique: a second constant with
            // an existing code would replace the first in the map, and get would never return the
            // earlier one. The map is filled here because an enum constructor may not touch a
            // non-constant static field.
            lookup.put(s.getErrorCode(), s);
        }
    }
    
	 /*====================================================================================
	  * 
	  * Constructor
	  * 
	  =====================================================================================*/
    
    private DRMAPIErrorCodes(int code, String description) {
    	// Runs once for each constant during class initialization, before the lookup map has been
    	// created.
    	this.mCode = code;
        this.mDescription = description;
    }
    
	 /*====================================================================================
	  * 
	  * Methods
	  * 
	=====================================================================================*/
	
	// Function used to get the error code
    public int getErrorCode() { 
    	return this.mCode; 
    }
    
	// Function used to get the error code from the lookup table
	public static DRMAPIErrorCodes get(int code) { 
		// Returns null for codes with no constant, for example get(-25) or get(1); get(-9) returns
		// DRMAPI_E_FILE_EOF.
		return lookup.get(code); 
	}
	
	// Function used to get the error code description
	public String getDescription() {
		// Used as the message of DRMFileException when ASCMultiDRMFile's read, size or close calls
		// fail while the file is still open.
		return this.mDescription;
	}
    
	/*====================================================================================
	 * 
	 * Override
	 * 
	=====================================================================================*/
    
	/**
     * Override of the toString method
     */
    @Override
    public String toString() {
        // Produces the code, a colon and the description, for example "-3: Memory allocation
        // failed."; multi-line descriptions keep their embedded newline.
        return this.mCode + ": " + this.mDescription;
    }
}
