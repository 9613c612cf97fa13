package asc.sdk.lib.multiagentdrm.enums;

/**
 * 
 *	<p>
 * All Custom error codes that can be returned by the ASCAgent.
 * @extends Enum
 * @category ASC Specific Error code enums
 * 
 */
public enum ASCErrorCodes {
	
	/**
	 * Custom codes run from 0 down to -5. These numbers overlap DRMAPIErrorCodes, so a bare int
	 * does not show which enum it belongs to.
	 */
	ASC_SUCCESS(0, "Success"),
    ASC_FATAL_ERROR(-1, "Fatal Error"),
    ASC_FILE_NOT_OPEN(-2, "The requested operation has failed because the file is not open."),
    ASC_FAIL_TO_GET_LENGTH_OF_CHALLENGE_BUFFER(-3, "The requested operation has failed because there was an error getting the length of the challenge buffer."),
    ASC_FAIL_GENERATE_CHALLENGE(-4, "The requested operation has failed because there was an error generating the challenge."),
    ASC_FAIL_INSTALL_LICENSE_RESPONSE(-5, "The requested operation has failed because the license could not be installed.");
	
	// Local Data members of the enum
    private final int mCode;
    private final String mDescription;
    
	/*====================================================================================
	 * 
	 * ASCErrorCodes Constructor
	 * 
	 =====================================================================================*/
    
    private ASCErrorCodes(int code, String description) {
    	this.mCode = code;
        this.mDescription = description;
    }
    
 
	 /*====================================================================================
	  * 
	  * ASCErrorCodes Getters / Setters
	  * 
	  =====================================================================================*/
    
    /**
     * getErrorCode function
     * @return The error code for the enum
     */
    public int getErrorCode() { 
    	return this.mCode; 
    }
    
    /**
     * getDescription function
     * @return Error code description
     */
	public String getDescription() {
		return this.mDescription;
	}
	 /*====================================================================================
	  * 
	  * ASCErrorCodes Override
	  * 
	=====================================================================================*/
	
	/**
	 * toString function
	 * @return The error code followed by its description
	 */
    @Override
    public String toString() {
        // Formats the code, then the description; for example, ASC_FATAL_ERROR prints "-1: Fatal
        // Error".
        return this.mCode + ": " + this.mDescription;
    }
}
