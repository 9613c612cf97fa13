package sdk.contentdirect.webservice.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/******************************************************************************
**
**		Purpose: Class contains all information regarding a delivery capability
**		action resource.
**
******************************************************************************/
public class DeliveryCapabilityActionThumbnail {

	/**
	 * The maximum access count of this thumbnail's object.
	 */
	@SerializedName("MaxAccessCount")
	@Expose
	public Integer MaxAccessCount;
	
	/**
	 * The maximum hours post purchase information.
	 */
	@SerializedName("MaxHoursPostPurchase")
	@Expose
	public Integer MaxHoursPostPurchase;
	
	/**
	 * The maximum hours post initial access information.
	 */
	@SerializedName("MaxHoursPostInitialAccess")
	@Expose
	public Integer MaxHoursPostInitialAccess;
	
	/**
	 * The maximum license count.
	 */
	@SerializedName("MaxLicenseCount")
	@Expose
	public Integer MaxLicenseCount;
	
	/**
	 * The delivery capabilities.
	 */
	@SerializedName("DeliveryCapabilities")
	@Expose
	public List<Integer> DeliveryCapabilities = null;
	
	/**
	 * The action code for this object.
	 */
	@SerializedName("Code")
	@Expose
	public Integer Code;
	
	/**
	 * Method to retrieve delivery capability id from the passed in delivery capability integer
	 * @param id Integer representative of a delivery capability
	 * @return Integer representing the id of the delivery capability
	 */
	protected int getDeliveryCapabilityId(int id) {	
		// Returns the id itself when the list contains it, else 0, so a result of 0 cannot tell a
		// listed 0 from a miss. Example: list [5, 7] gives 7 for 7 and 0 for 3. A null list
		// throws.
		for (int value : DeliveryCapabilities)
			if (value == id)
				return value;
		
		return 0;
	}
	/**
	 * Defines action codes that can be returned in a delivery capability action resource.
	 */
	public enum ACTION_CODE_TYPE {
		
		STREAM(20),
		DOWNLOAD(1),
        /**
         * ALL carries no code and getValue returns null, so check for null before unboxing.
         */
        ALL(null);
        
        private final Integer value;
	   
        ACTION_CODE_TYPE (Integer value) {
            this.value = value;
        }
	    
	    public Integer getValue() {
        	return this.value;
        }
	}
	
}
