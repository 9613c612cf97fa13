package com.evtetec.dtss.unid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

final class UnauthenticatedIdPrefs {
	
	private static final String TAG = "UnauthenticatedIdPrefs";
	
	static final String PREFERENCE_FILE_KEY = "UNID_PREFS";

	// Final default values
	static final long SUCCESS_RETRY_DURATION_MS = 20 * (60 * 60 * 1000);
	/**
	 * 30,000 ms is 30 s. The success default above is 20 × 3,600,000 = 72,000,000 ms, or 20 hours.
	 */
	private static final long FAILED_RETRY_DURATION_MS = 30000L;
	/**
	 * This is the version readPrefs reports when none is stored, so a non-blank version passed to
	 * clearIfMismatch clears prefs that hold no version.
	 */
	static final String DEFAULT_VERSION = "UNKNOWN";

	// Parameters
	private static final String VERSION = "GSON_OBJ_VER";
	private static final String SUBMITTED = "SUBMITTED_TO_WS";
	private static final String PAYLOAD = "JSON_PAYLOAD_TO_WS";
	private static final String SUCCESS_RETRY = "SUCCESS_RETRY_DURATION_MS";
	private static final String FAILED_RETRY = "FAILED_RETRY_DURATION_MS";
	private static final String INSTALL_ID = "UNID_INSTALL_ID";
	private static final String TEST_ENDPOINT = "UNID_TEST_ENDPOINT_WS";

	// Member variables
	private final SharedPreferences sharedPref;
	private long successRetryDurationMs;
	private long failedRetryDurationMs;
	private long submittedAt;
	private String jsonPayload;
	private String version;

	/**
	 * Pulls previously stored UNID values from shared preferences into the member variables.
	 */
	UnauthenticatedIdPrefs(Context context) {

		Log.v(TAG, "Created UnauthenticatedIdPrefs...");

		// The null check must run before getSharedPreferences, which needs the Context.
		if (context == null) { throw new NullPointerException("Android Context for UnauthenticatedIdPrefs cannot be null"); }

		// Read our previous instance from shared prefs
		sharedPref = context.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
		// Members are loaded immediately. When nothing is stored, defaults are used: version
		// UNKNOWN, submittedAt -1, no payload.
		boolean prev = readPrefs();
		if (prev) {
			Log.v(TAG, "Successfully found & loaded UNID values from SharedPrefs");
		}
		else {
			Log.v(TAG, "Did not find or load any UNID values from SharedPrefs");
		}
	}

	public String getJsonPayload() {
		return jsonPayload;
	}

	public long getSubmitted() {
		return submittedAt;
	}

	public long getSuccessRetryDurationMs() {
		return successRetryDurationMs;
	}

	public long getFailedRetryDurationMs() {
		return failedRetryDurationMs;
	}

	// Always create if we don't have an install ID yet
	public String getInstallID() {
		String installId = sharedPref.getString(INSTALL_ID, null);
		// The install ID is created once, on first request. clearIfMismatch never removes it, so
		// it survives version changes.
		if(installId == null) {
			// Generate and store a new UUID when no install ID is stored yet.
			installId = UUID.randomUUID().toString();
			sharedPref.edit().putString(INSTALL_ID, installId).apply();
		}
		return installId;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Writes our passed objects values to SharedPrefs if they pass validation
	 * 
	 * @param submitted
	 * @param jsonPayload
	 * @param version
	 */
	final void writePrefs(long submitted, String jsonPayload, String version) {

		// A non-positive timestamp or an empty payload is ignored entirely, leaving both the
		// members and the stored prefs untouched.
		if (submitted <= 0 || TextUtils.isEmpty(jsonPayload)) { return; }

		this.submittedAt = submitted;
		this.jsonPayload = jsonPayload;
		this.version = version;

		// Create our editor
		SharedPreferences.Editor editor = sharedPref.edit();

		// Write our values in one shot
		editor.putString(VERSION, this.version);
		editor.putLong(SUBMITTED, this.submittedAt);
		editor.putString(PAYLOAD, this.jsonPayload);
		// Retry durations are not parameters. The values read by readPrefs, whether stored or
		// default, are written back unchanged.
		editor.putLong(SUCCESS_RETRY, this.successRetryDurationMs);
		editor.putLong(FAILED_RETRY, this.failedRetryDurationMs);

		// Save our values
		editor.apply();

		// Log the written values
		Log.d(TAG, "Attempting to write SharedPrefs: \n" + this.toString());

	}

	/**
	 * Read our UnknownId member variables from shared preferences.
	 */
	final boolean readPrefs() {

		// Read each parameter into member ivar
		version = sharedPref.getString(VERSION, DEFAULT_VERSION);
		// -1 marks "never submitted". readPrefs reports stored data only when the timestamp is
		// positive and a payload exists.
		submittedAt = sharedPref.getLong(SUBMITTED, -1);
		jsonPayload = sharedPref.getString(PAYLOAD, null);
		successRetryDurationMs = sharedPref.getLong(SUCCESS_RETRY, SUCCESS_RETRY_DURATION_MS);
		failedRetryDurationMs = sharedPref.getLong(FAILED_RETRY, FAILED_RETRY_DURATION_MS);

		// Write final debug message
		Log.d(TAG, "SharedPrefs read \n" + this.toString());

		// If we found prefs return true, else false
		return ((submittedAt > 0) && (jsonPayload != null));
	}

	/**
	 * Based on the specified version string param, clear the shared prefs if they are different from the version
	 * 
	 * @param version
	 *            - our string compare variable, if null we simply return false
	 * 
	 * @return - true if we destroyed shared prefs based on version mismatch
	 */
	final boolean clearIfMismatch(String version) {
		
		// Do not clear by default if no param is passed
		if (version == null || version.trim().equals("")) {
			// A null or blank version never clears anything.
			Log.v(TAG, "No version passed will not clear SharedPrefs");
			return false;			
		}
		
		
		// Make sure we always read local values from prefs
        readPrefs();

        // Both sides are trimmed, so " 1.2 " matches "1.2".
        if (this.version != null && this.version.trim().equals(version.trim())) {
			Log.d(TAG, "SharedPref version match - will not clear");
			return false;
		}

		// For now write debug statements
		Log.d(TAG, "SharedPref version mismatch " + version + " vs SharedPrefs " + this.version);
		Log.i(TAG, "Deleted shared prefs version: " + version);

		// Iterate through all shared prefs entries and remove them
		SharedPreferences.Editor editor = sharedPref.edit();
		// Every key except the install ID is removed. The members still hold the values read just
		// before, until readPrefs runs again.
		Map<String, ?> map = sharedPref.getAll();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			// Never delete the UNID_INSTALL_ID.
			String key = entry.getKey();
			if (!key.equals(INSTALL_ID)) {
				editor.remove(key);
			}
			editor.apply();
		}

		return true;
	}
	
	@Override
	public String toString() {
		return 
				"Version: " + version + "\n" + 
				"SuccessRetryDurMS: " + successRetryDurationMs + "\n" +
				"FailedRetryDurMS: " + failedRetryDurationMs + "\n" +
				"LastSuccessSubmission: " + new Date(submittedAt) + "\n" + 
				"LastSuccessJSON: " + jsonPayload;
	}
}
