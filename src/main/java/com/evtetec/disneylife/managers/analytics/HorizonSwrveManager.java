/*
 * Supplies the Swrve client id and client secret for the current backend through a lazily created
 * singleton. Stage and production backends share one pair of values and every other environment
 * gets the other pair. The secret is worked out on the first call and kept in a field for later
 * calls.
 */
package com.evtetec.disneylife.managers.analytics;

import android.text.TextUtils;

import com.evtetec.disneylife.framework.BackendSelectorConstants;
import com.evtetec.disneylife.utils.LogUtils;

public class HorizonSwrveManager {

	private static HorizonSwrveManager _instance;

    @SuppressWarnings("unused")
    final private static String TAG = LogUtils.makeLogTag(HorizonSwrveManager.class);
	private String _clientSec;

	public static HorizonSwrveManager getInstance() {
		// The null check is done twice, outside and inside the class lock, so two threads cannot
		// each create an instance.
		if ( _instance == null ) {
			synchronized(HorizonSwrveManager.class) {
				if ( _instance == null ) {
					_instance = new HorizonSwrveManager();
				}
			}
		}
		return _instance;
	}

	private boolean isProdBackend(){
		return BackendSelectorConstants.getBackendEnvironment() == BackendSelectorConstants.BackendEnvironments.STAGE ||
				BackendSelectorConstants.getBackendEnvironment() == BackendSelectorConstants.BackendEnvironments.PRODUCTION;
	}

	public int getClientId() {
		if(isProdBackend()){
			return 30319;
		}else{
			return 30219;
		}
	}

	public String getClientSec() {
		// Once cached, the secret is returned without looking at the backend again, so a later
		// backend switch keeps the first value.
		if(!TextUtils.isEmpty(_clientSec)){
			return _clientSec;
		}
		char[] clientSecArray;

		if(isProdBackend()){
			clientSecArray = "SWRVE_PROD_CLIENT_SECRET".toCharArray();
		}
		else{
			clientSecArray = "SWRVE_DEV_CLIENT_SECRET".toCharArray();
		}
		_clientSec = String.valueOf(clientSecArray);
        return _clientSec;
    }
}
