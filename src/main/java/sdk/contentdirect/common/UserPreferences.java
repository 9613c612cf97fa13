/*
 * Stores two user choices, whether downloads may go to external storage and whether cellular data
 * may be used, as booleans in a private "__CD_USERSETTINGS__" preferences file, separate from the
 * one SettingsHelper uses. The singleton keeps only the application context of the first Context
 * passed in.
 */
package sdk.contentdirect.common;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences {

	public static String SHARED_PREFERENCES_CAN_DOWNLOAD_TO_EXTERNALSTORAGE  = "CDAPP_SHARED_PREF_CAN_DOWNLOAD_TO_EXTERNALSTORAGE";
    public static String SHARED_PREFERENCES_CAN_USE_CELLULAR_DATA  = "CDAPP_SHARED_PREF_CAN_USE_CELLULAR_DATA";
	
	private static UserPreferences instance;
	
	private Context context;

	public static UserPreferences getInstance(Context pContext){
		if (instance == null)
			instance = new UserPreferences(pContext);
		return instance;
	}
	private UserPreferences(Context pContext){
		
		// Taking the application context means the singleton holds no reference to a passed
		// Activity.
		context = pContext.getApplicationContext();
	}
	
	/**
	 * @return the stored flag. default value = false
	 */
	public boolean getCanDownloadToExternalStorage() {
		// The file is looked up on every call; a key never written reads as false.
		SharedPreferences prefs = context.getSharedPreferences("__CD_USERSETTINGS__", Context.MODE_PRIVATE);
        return prefs.getBoolean(SHARED_PREFERENCES_CAN_DOWNLOAD_TO_EXTERNALSTORAGE, false);
	}
	
	
	/**
	 * 
	 * @param canDownloadToExternalStorage the flag to store
	 */
	public void setCanDownloadToExternalStorage(boolean canDownloadToExternalStorage) {
		SharedPreferences prefs = context.getSharedPreferences("__CD_USERSETTINGS__", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  prefs.edit();
        editor.putBoolean(SHARED_PREFERENCES_CAN_DOWNLOAD_TO_EXTERNALSTORAGE, canDownloadToExternalStorage);
        // commit writes to storage synchronously before the method returns.
        editor.commit();
	}
    
	  /**
     * @return the stored flag. default value = false
     */
    public boolean canUseCellularData() {
        SharedPreferences prefs = context.getSharedPreferences("__CD_USERSETTINGS__", Context.MODE_PRIVATE);
        // Cellular use stays false until setCanUseCellularData(true) has been stored.
        return prefs.getBoolean(SHARED_PREFERENCES_CAN_USE_CELLULAR_DATA, false);
    }
    
    
    /**
     * 
     * @param canUseCellularData the flag to store
     */
    public void setCanUseCellularData(boolean canUseCellularData) {
        // Uses the same file and synchronous commit as the external-storage setter.
        SharedPreferences prefs = context.getSharedPreferences("__CD_USERSETTINGS__", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  prefs.edit();
        editor.putBoolean(SHARED_PREFERENCES_CAN_USE_CELLULAR_DATA, canUseCellularData);
        editor.commit();
    }
	

}
