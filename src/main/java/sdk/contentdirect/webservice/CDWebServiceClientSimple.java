package sdk.contentdirect.webservice;

import android.content.Context;
import android.content.res.Configuration;

import sdk.contentdirect.webservice.util.Enumerations;

/**
 * Helper methods for describing the device
 *
 */
public class CDWebServiceClientSimple {
	private Context 			context;
	private final String TAG = CDWebServiceClientSimple.class.getSimpleName();
	
	// cached values
	private Integer cachedDeviceSize;

	public CDWebServiceClientSimple( Context context ){
		this.context = context;
	}
	

	/**
	 * Only a small screen counts as a phone; every other size maps to tablet.
	 */
	public int getDeviceType(){
		
		if(getDeviceSize() == Configuration.SCREENLAYOUT_SIZE_SMALL)
			return Enumerations.DeviceType.ANDROID_PHONE.getValue();
		else return Enumerations.DeviceType.ANDROID_TABLET.getValue();
	}
	
	/**
	 * Checks the layout and returns a value as defined by @link Configuration.SCREENLAYOUT_SIZE_*
	 * @return Large for large and extra large screens, Small for all others
	 */
	protected int getDeviceSize(){
		
		// Computed once per object, so configuration changes after the first call are not seen.
		if(cachedDeviceSize == null){
			Configuration configuration = this.context.getResources().getConfiguration();
			
			// Normal-size screens fall through to SMALL. For example, a NORMAL layout yields SMALL
			// and therefore ANDROID_PHONE.
			if((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==  Configuration.SCREENLAYOUT_SIZE_XLARGE){
				cachedDeviceSize = Configuration.SCREENLAYOUT_SIZE_LARGE;
			}
			else if((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==  Configuration.SCREENLAYOUT_SIZE_LARGE) {
				cachedDeviceSize = Configuration.SCREENLAYOUT_SIZE_LARGE;
			}
			else{
				cachedDeviceSize = Configuration.SCREENLAYOUT_SIZE_SMALL;
			}
		}
		
		return cachedDeviceSize;
	}	
}
