package com.cd.sdk.lib.playback;

import com.cd.sdk.lib.models.requests.PlayMediaRequest;

import sdk.contentdirect.webservice.models.DeliveryCapability;
import sdk.contentdirect.webservice.models.PricingPlan;
import sdk.contentdirect.webservice.util.Enumerations;

public class PlayerHelper {

	public PlayMediaRequest mPlayMediaRequest = null;
	public String closedCaptionUrl;
	public int playbackResultCode;
	
	public PlayerHelper(PlayMediaRequest request){
		this.mPlayMediaRequest = request;
	}
	
	/**
	 * Returns the Delivery Capability object for this request, this method will check capabilities for
	 * 1. Android device types
	 * 2. Streaming/Downloading
	 * 3. SD/HD
	 *
   * @param isDownload Boolean value for streaming (false) or downloading (true)
   * @param pricingPlan PricingPlan object fetched from content details call
   * @param deviceType int value for the device type to check capabilities
   * @return the matching DeliveryCapability, or null if none applies
   */
    public static DeliveryCapability getDC( boolean isDownload, PricingPlan pricingPlan, int deviceType )
    {
        // Only the phone and tablet device types resolve a capability. A null plan or any other
        // device type returns null.
        DeliveryCapability dc = null;

        // HD is chosen only when the plan allows HD for this device and mode. Otherwise the SD
        // capability is returned, which may itself be null.
        if ( isDownload )
        {
        	if ( pricingPlan != null &&
        			deviceType == Enumerations.DeviceType.ANDROID_PHONE.getValue().intValue() )
            {
                // Is it allowed to download HD
        		if ( pricingPlan != null &&
                		pricingPlan.canDownloadHDOnPhone() )
                {
                    // Get Download HD DC
                    dc = pricingPlan.getPhoneDownloadHDDC();
                }
                else
                {
                    // Get Download SD DC
                	dc = pricingPlan.getPhoneDownloadSDDC();
                }
            }
            else if ( pricingPlan != null &&
            		deviceType == Enumerations.DeviceType.ANDROID_TABLET.getValue().intValue() )
            {
                // Is it allowed to download HD
                if ( pricingPlan != null &&
                		pricingPlan.canDownloadHDOnTablet() )
                {
                    // Get Download HD DC
                    dc = pricingPlan.getTabletDownloadHDDC();
                }
                else
                {
                    // Get Download SD DC
                	dc = pricingPlan.getTabletDownloadSDDC();
                }
            }
        }
        else
        {
            if ( pricingPlan != null &&
            		deviceType == Enumerations.DeviceType.ANDROID_PHONE.getValue().intValue() )
            {
                // Is it allowed to stream HD
                if ( pricingPlan.canStreamHDOnPhone() )
                {
                    // Get Stream HD DC
                    dc = pricingPlan.getPhoneStreamHDDC();
                }
                else
                {
                    // Get Stream SD DC
                	dc = pricingPlan.getPhoneStreamSDDC();
                }
            }
            else if ( pricingPlan != null &&
            		deviceType == Enumerations.DeviceType.ANDROID_TABLET.getValue().intValue() )
            {
                // Is it allowed to stream HD
                if ( pricingPlan.canStreamHDOnTablet() )
                {
                    // Get Stream HD DC
                    dc = pricingPlan.getTabletStreamHDDC();
                }
                else
                {
                    // Get Stream SD DC
                	dc = pricingPlan.getTabletStreamSDDC();
                }
            }
        }

        return dc;
    }


    /**
     * The HD restriction is applied after selection. For example, a tablet download with HdAllowed
     * false and an HD tablet download capability returns the tablet download SD code. Returns null
     * when no capability applies.
     */
    public static Integer getDCWithAllowHdConfig( boolean isDownload, PricingPlan pricingPlan, int deviceId, boolean HdAllowed)
    {    	
    	DeliveryCapability dc = getDC( isDownload, pricingPlan, deviceId );
    	if ( dc != null )
        {
            return getProperDCId( deviceId, pricingPlan, dc.Code, isDownload, HdAllowed );
        }
    	
    	return null;
    }

    /**
     * When HD is allowed, dcId is returned unchanged. Otherwise the plan must be non-null, and
     * dcId is swapped for the SD code only if it equals the HD code for this device and mode.
     */
    public static Integer getProperDCId(int deviceType, PricingPlan pricingPlan, Integer dcId, boolean afterReturnDownload, boolean afterReturnHdAllowed)
	{
		 // Check that a HD quality HD blocking is turned on and that the dc passed is HD
        // Check to see that app setting allow download HD is turned on
        // if not then return a dc id for SD
		
        if ( !afterReturnHdAllowed )
        {
            // Set a bool to check what type of DC we need
            boolean tablet = false;
            // Any device type other than tablet is treated as phone here.
            if ( deviceType == Enumerations.DeviceType.ANDROID_TABLET.getValue().intValue() )
            {
                tablet = true;
            }

            // Check the DC passed in to see if it is a HD DC
            if ( afterReturnDownload )
            {
                // Grab the Download DC ID for HD
                DeliveryCapability hdDC = tablet ? pricingPlan.getTabletDownloadHDDC() : pricingPlan.getPhoneDownloadHDDC();

                // The codes are Integer objects, so equals compares them by value rather than by
                // identity.
                if ( hdDC != null && dcId != null && hdDC.Code.equals(dcId) )
                {
                    // Pass back the SD DC ID to use
                	DeliveryCapability sdDC = tablet ? pricingPlan.getTabletDownloadSDDC() : pricingPlan.getPhoneDownloadSDDC();

                    // Without an SD capability the passed DC stays.
                    return sdDC != null ? sdDC.Code : dcId;
                }
            }
            else
            {
                // Grab the Stream DC ID for HD
                DeliveryCapability hdDC = tablet ? pricingPlan.getTabletStreamHDDC() : pricingPlan.getPhoneStreamHDDC();

                if ( hdDC != null && dcId != null && hdDC.Code.equals(dcId) )
                {
                    DeliveryCapability sdDC = tablet ? pricingPlan.getTabletStreamSDDC() : pricingPlan.getPhoneStreamSDDC();
                    return sdDC != null ? sdDC.Code : dcId;
                }
            }
        }

        // if none of the above conditions are met simply pass back the dc passed in as there is no need to override it
        return dcId;
	}
}
