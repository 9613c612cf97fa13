/*
 * Stores guest data through a wrapped default strategy and also copies the signed-in guest's
 * profile and refresh-token details into account-manager-based single sign-on storage. Every read
 * and clear call is passed straight to the default strategy. Writes go to the default strategy
 * first; when they carry guest data, the guest's profile is written to SSO storage and a login
 * flag is set in the private "did_sso_data" preferences. Logout and cache removal purge the SSO
 * storage and empty that preferences file.
 */
package com.evtetec.id.android.localdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtetec.id.android.DIDGuest;
import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.DIDSessionConfig;
import com.evtetec.id.android.DIDToken;
import com.evtetec.id.android.DIDUtils;
import com.evtetec.id.android.localdata.sso.DIDAccountManagerBasedSSOStorage;
import com.evtetec.id.android.localdata.sso.DIDSSOProperties;
import com.evtetec.id.android.localdata.sso.DIDSSOStorage;
import com.evtetec.id.android.processor.DIDInternalElement;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single sign-on implementation of a strategy to store the guest object
 * locally.
 */
@DIDInternalElement
class DIDSSOGuestDataStorageStrategy implements DIDGuestDataStorageStrategy {

	private static final String TAG = DIDSSOGuestDataStorageStrategy.class.getSimpleName();
	/**
	 * Lazily created singleton: once built, later getInstance calls return it and ignore their
	 * context and strategy arguments.
	 */
	private static DIDSSOGuestDataStorageStrategy instance = null;
	private final DIDGuestDataStorageStrategy defaultStrategy;
	private final DIDSSOStorage ssoStorage;
	private final SharedPreferences sharedPreferences;
	private final String packageName;

	private DIDSSOGuestDataStorageStrategy(Context context, DIDGuestDataStorageStrategy strategy) {
		packageName = context.getPackageName();
		defaultStrategy = strategy;
		ssoStorage = new DIDAccountManagerBasedSSOStorage(context);
		// This preferences file is reserved for SSO flags, because clearSSOFlags removes every key
		// in it.
		sharedPreferences = context.getSharedPreferences("did_sso_data", Context.MODE_PRIVATE);
	}

	@DIDInternalElement
	public static DIDSSOGuestDataStorageStrategy getInstance(Context context, DIDGuestDataStorageStrategy strategy) {
		if (instance == null) {
			instance = new DIDSSOGuestDataStorageStrategy(context, strategy);
		}

		return instance;
	}

	/**
	 * The default strategy stores the data before any SSO work, so local storage is updated even
	 * if the SSO step throws and is logged. The SSO write uses DIDGuest's current JSON, not the
	 * value under the matched key.
	 */
	@Override
	@DIDInternalElement
	public void setData(Context context, DIDLocalData data) {

		// First pass the data off to the internal storage for storing.
		this.defaultStrategy.setData(context, data);
		JSONObject dataJson = data.getData();

		// For null or empty data, only the default strategy runs.
		if (!DIDUtils.isNullOrEmpty(dataJson)) {
			String key = getGuestDataKey();

			Iterator<String> keys = dataJson.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				try {
					// A match stops the scan, so SSO storage is written at most once per call.
					if (k.equals(key)) {

						//If it has guest data it will store it in the SSO Storage by calling the SetProfileAndTokenData() and also will put in the shared preferences that it was logged in by SSO
						setProfileAndTokenData(DIDGuest.getInstance().getGuestJSON());
						setSSOLoginFlag();
						break;
					}
				} catch (Exception e) {
					DIDLogger.logException(TAG, e);
				}
			}

		}
	}

	@Override
	@DIDInternalElement
	public DIDLocalData getData(DIDLocalData data) {

		return this.defaultStrategy.getData(data);
	}

	@Override
	@DIDInternalElement
	public void clearData(DIDLocalData data) {
		this.defaultStrategy.clearData(data);

	}

	@Override
	@DIDInternalElement
	public void clearSessionData() {
		this.defaultStrategy.clearSessionData();
	}
	@Override
	@DIDInternalElement
	public JSONObject getGuestData() {
		return this.defaultStrategy.getGuestData();
	}

	@Override
	@DIDInternalElement
	public void setGuestData(String guestData) {
		this.defaultStrategy.setGuestData(guestData);
		DIDGuest guest = DIDGuest.getInstance();
		// Without a guest, only the default strategy is updated and the SSO flag is left
		// unchanged.
		if (guest.hasGuest()) {
			setProfileAndTokenData(guest.getGuestJSON());
			setSSOLoginFlag();
		}
	}

	@Override
	@DIDInternalElement
	public void clearDataAndLogout() {
		// SSO storage and flags are cleared before the default strategy's logout.
		removeAccountCache();
		this.defaultStrategy.clearDataAndLogout();
	}

	@Override
	@DIDInternalElement
	public void removeAccountCache() {

		ssoStorage.purge();
		clearSSOFlags();

	}

	private String getGuestDataKey() {

		String clientId = DIDSessionConfig.getClientId();
		// For a client id of "abc", the key is "abc.guest".
		return clientId + ".guest";
	}

	private void setProfileAndTokenData (JSONObject guestData) {
		JSONObject profile = null;
		try {
			// Parsing the serialised text gives an independent copy, so blanking the token below
			// leaves the caller's object untouched. If parsing fails, profile stays null and
			// nothing is written.
			profile = new JSONObject(guestData.toString());
		} catch (JSONException e) {
			DIDLogger.logException(TAG, e);
		}

		// Nothing is written unless the profile has a "token" entry.
		if (!DIDUtils.isNullOrEmpty(profile) && DIDUtils.hasKey(profile, "token")) {
			try {
				DIDToken token = new DIDToken(profile.getJSONObject("token"));
				DIDSSOProperties.SSOPropertiesBuilder propertiesBuilder = new DIDSSOProperties.SSOPropertiesBuilder();
			 	// The refresh token, SWID, grant time and expiry are read before the access token
			 	// is blanked.
			 	propertiesBuilder
						.initialGrantTime(token.getInitialGrantTime())
						.refreshToken(token.getRefreshToken())
						.swid(token.getSWID())
						.ssoNamespace(DIDSessionConfig.getSSONamespace())
						.refreshTokenExpires(token.getRefreshTokenExpiration())
						.ssoAppPackageName(packageName);
				// The access token and its ttl are blanked before the profile is stored in the SSO storage.
				JSONObject tokenFixedToStoreOnAccountManager = profile.getJSONObject("token");
				tokenFixedToStoreOnAccountManager.put("access_token", "");
				tokenFixedToStoreOnAccountManager.put("ttl", "");
				// The token object was blanked in place inside profile, so the stored user data
				// has empty access_token and ttl values.
				propertiesBuilder.userData(profile.toString());
			 	ssoStorage.write(propertiesBuilder.build());

			} catch (JSONException e) {
				DIDLogger.logException(TAG, e);
			}
		}
	}

	private void setSSOLoginFlag(){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("did_sso_login_flag", true);
		// apply saves the flag asynchronously, without blocking the caller.
		editor.apply();

	}

	private void clearSSOFlags() {
		// Every key is removed, not just the login flag; if the file is already empty, no edit is
		// made.
		Map<String, ?> preferences = sharedPreferences.getAll();
		if (!preferences.isEmpty()) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			for (String key : preferences.keySet()) {
				editor.remove(key);
			}
			editor.apply();
		}
	}


}
