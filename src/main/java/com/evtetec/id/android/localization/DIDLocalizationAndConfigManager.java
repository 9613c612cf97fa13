/*
 * Holds the SDK's localized text and site configuration as two JSON objects in one shared
 * instance. load reads a bundled raw resource into localizedStrings only when the session language
 * preference has changed. It then asks a SiteConfigAndL10nProvider for remote data, and on success
 * replaces both siteConfig and localizedStrings. The registered listener is told of success or
 * failure. The getters walk nested keys in these fields and return null, an empty object or the
 * text id itself when a key is absent or a lookup throws.
 */
package com.evtetec.id.android.localization;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.VisibleForTesting;

import com.android.volley.VolleyError;
import com.evtetec.id.android.DIDGuest;
import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.DIDSessionConfig;
import com.evtetec.id.android.DIDUtils;
import com.evtetec.id.android.annotation.DIDTrace;
import com.evtetec.id.android.constants.DIDAgeBand;
import com.evtetec.id.android.processor.DIDInternalElement;
import com.evtetec.id.android.siteconfigandl10nprovider.SiteConfigAndL10nProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@DIDInternalElement
public class DIDLocalizationAndConfigManager {

	static final String TAG = DIDLocalizationAndConfigManager.class.getSimpleName();
	
	public static final String LINKS_KEY = "links";
	public static final String LEGAL_KEY = "legal";
	public static final String TEXT_ID_KEY = "textId";
	public static final String TEXT_KEY = "text";
	public static final String LIST_KEY = "list";
	public static final String LISTS_KEY = "lists";
	public static final String CHECKED_KEY = "checked";
	public static final String NAME_KEY = "name";
	public static final String MOBILE_KEY = "mobile";
	public static final String MESSAGE_KEY = "message";
	public static final String EPC_KEY = "epc";
	/**
	 * The language preference fills this format, then dashes become underscores and all is
	 * lowercased, so "en-US" yields the raw resource name "did_en_us".
	 */
	private static final String LOCALIZED_STRINGS_RESOURCE_NAME_FORMAT = "did_%s";
	public static final String DATA_KEY = "data";
	public static final String CREATE_KEY = "CREATE";
	public static final String CREATE_SUFFIX = "_create";
	public static final String EPC_PLAIN_TEXT_KEY = "epcPlainText";
	public static final String LEGAL_PLAIN_TEXT_KEY = "legalPlainText";
	public static final String HREF_KEY = "href";
	public static final String START_KEY = "start";
	public static final String NEWSLETTERS_KEY = "newsletters";
	public static final String KEY_KEY = "key";
	public static final String DISPLAY_CHECKBOX_KEY = "displayCheckbox";

	/**
	 * Set from the bundled file when the language changes and replaced by the provider's l10n
	 * object on each successful load; the getters read its "mobile", "epc" and "legal" branches.
	 */
	JSONObject localizedStrings;
	@VisibleForTesting
	JSONObject siteConfig;

	/**
	 * Null until the first load, so the first load always reads the bundled file.
	 */
	private String previouslyUsedLanguageCode;

	private static DIDLocalizationAndConfigManager instance = null;

	private DIDLocalizationAndConfigManager() {}

	@DIDInternalElement
	public static DIDLocalizationAndConfigManager getInstance(){
		// Creates the shared instance on first use and returns it afterwards; its provider stays
		// null, so load builds a provider from the session settings.
		if ( instance == null ) {
			instance = new DIDLocalizationAndConfigManager();
		}

		return instance;
	}

	@DIDInternalElement
	public static DIDLocalizationAndConfigManager getInstance(SiteConfigAndL10nProvider provider){
		// Replaces any existing shared instance with a fresh one bound to the given provider,
		// dropping previously loaded JSON, the remembered language and the listener.
		instance = new DIDLocalizationAndConfigManager();
		instance.provider = provider;

		return instance;
	}

	private SiteConfigAndL10nProvider provider;
	/**
	 * Read only when a provider callback runs, so it must be set before the provider answers to
	 * receive the outcome.
	 */
	SiteConfigLoadListener listener;

	@DIDTrace
	@DIDInternalElement
	public void load(final Context context) {

		// Captured so the anonymous listener writes into this instance's fields.
		final DIDLocalizationAndConfigManager manager = this;

		String clientId = DIDSessionConfig.getClientId();
		String environment = DIDSessionConfig.getEnv();
		String languageCode = DIDSessionConfig.getLanguagePreference();

		String ageBandString = null;

		DIDGuest didGuest = DIDGuest.getInstance();

		// Without a guest profile the age band stays null when it is passed to the provider.
		if(didGuest.hasProfile()) {
			ageBandString = didGuest.getProfile().getAgeBand();
		}

		// Reload the bundled strings from file only when the language preference has changed.
		if ( previouslyUsedLanguageCode == null || !previouslyUsedLanguageCode.equals(languageCode) ) {
			loadFromLocalFile(context, languageCode);
			previouslyUsedLanguageCode = languageCode;
		}

		SiteConfigAndL10nProvider provider = this.provider;

		// An injected provider takes precedence; otherwise one is obtained from the client id,
		// environment, language and age band.
		if ( this.provider == null ) {
			provider = SiteConfigAndL10nProvider.getInstance(clientId, environment, languageCode, ageBandString, context);
		}

		provider.getConfig(new SiteConfigAndL10nProvider.Listener() {
			@Override
			public void onConfigLoadSuccess(JSONObject blocks, JSONObject l10n) {
				// Both fields are replaced together, so remote strings override the bundled ones
				// until a later language change reloads the file.
				manager.siteConfig = blocks;
				manager.localizedStrings = l10n;
				if ( manager.listener != null ) {
					manager.listener.configLoadComplete();
				}
			}

			@Override
			public void onConfigLoadFailure(VolleyError error) {
				DIDLogger.e(TAG, error.getMessage());
				if ( manager.listener != null ) {
					manager.listener.configLoadError(error);
				}
			}
		});
	}

	@DIDInternalElement
	public String getIPDetectedCountry() {
		if(siteConfig != null) {
			try {
				// Path is data.compliance.ageBands.ADULT.country; a missing level throws
				// JSONException, which is logged before null is returned.
				return siteConfig.getJSONObject(DATA_KEY)
								 .getJSONObject("compliance")
								 .getJSONObject("ageBands")
								 .getJSONObject("ADULT")
								 .getString("country");
			} catch (JSONException e) {
				DIDLogger.logException(TAG, "JSON had one or more null values when trying to get the country code", e);
			}
		}
		return null;
	}

	/**
	 * Get string for a textId. If one can't be found, the provided textId is used instead.
	 * @param textId Key for text data.
	 * @return The localized text, or textId if no translation is found.
	 */
	@DIDInternalElement
	public String getMessage(final String textId){

		// The lookup path is mobile.message.<textId>; a missing textId throws inside getString, is
		// logged, and the id itself is returned, so getMessage("foo") gives "foo".
		JSONObject mobileDict = getMobileJSON();
		if ( mobileDict != null && !mobileDict.isNull(MESSAGE_KEY) ) {
			try {
				JSONObject messagesDict = mobileDict.getJSONObject(MESSAGE_KEY);
				return messagesDict.getString(textId);
			} catch (JSONException e) {
				// Fall through to the return textId statement outside this block.
				DIDLogger.logException(TAG,e);
			}
		}
		DIDLogger.d(TAG, "Translation failed to lookup: " + textId);
		return textId;
	}

	/**
	 * Check if a given text id exists in localization data.
	 * @param textId Key for text data.
	 * @return True if the text data exists for the given key; else false.
	 */
	@DIDInternalElement
	public boolean hasMessageText(String textId) {
		JSONObject mobileDict = getMobileJSON();
		if ( mobileDict != null && !mobileDict.isNull(MESSAGE_KEY) ) {
			try {
				// getJSONObject throws when "message" is not an object; that case is logged and
				// reported as false.
				return !mobileDict.isNull(MESSAGE_KEY) && mobileDict.getJSONObject(MESSAGE_KEY).has(textId);
			} catch (JSONException e) {
				DIDLogger.logException(TAG,e);
			}
		}
		return false;
	}

	/**
	 * Returns null when no strings are loaded or the "mobile" entry is missing or JSON null.
	 */
	private JSONObject getMobileJSON() {
		if ( localizedStrings != null && !localizedStrings.isNull(MOBILE_KEY) ) {
			try {
				return localizedStrings.getJSONObject(MOBILE_KEY);
			} catch (JSONException e) {
				DIDLogger.logException(TAG,e);
			}
		}
		return null;
	}

	@DIDInternalElement
	public JSONObject getSiteConfigData(){
		JSONObject data = null;
		// Returns null rather than an empty object when no config is loaded or "data" is absent.
		if(siteConfig != null && !siteConfig.isNull(DATA_KEY)) {
			try {
				data = siteConfig.getJSONObject(DATA_KEY);
			} catch (JSONException e) {
				DIDLogger.logException(TAG,e);
			}
		}
		return data;
	}

	@DIDInternalElement
	public JSONObject getL10nEpc(){
		JSONObject data = null;
		if(localizedStrings != null && !localizedStrings.isNull(EPC_KEY)) {
			try {
				data = localizedStrings.getJSONObject(EPC_KEY);
			} catch (JSONException e) {
				DIDLogger.logException(TAG,e);
			}
		}
		return data;
	}

	@DIDInternalElement
	public JSONObject getL10nLegal(){
		JSONObject legal = null;
		if(localizedStrings != null && !localizedStrings.isNull(LEGAL_KEY)) {
			try {
				legal = localizedStrings.getJSONObject(LEGAL_KEY);
			} catch (JSONException e) {
				DIDLogger.logException(TAG, e);
			}
		}
		return legal;
	}

	@DIDTrace
	private void loadFromLocalFile(Context context, String languagePref) {

		InputStream input = resourceStreamForLanguagePref(context, languagePref);

		// When the preferred language has no openable resource, the default language preference is
		// tried next.
		if ( input == null ) {
			input = resourceStreamForLanguagePref(context, DIDSessionConfig.getDefaultLanguagePreference());
		}

		// If neither resource opens, localizedStrings keeps its previous value.
		if ( input != null ) {
			InputStreamReader isr = new InputStreamReader(input);
			BufferedReader reader = new BufferedReader(isr);
			String line;
			StringBuilder builder = new StringBuilder();
			try {
				while((line = reader.readLine()) != null) builder.append(line).append('\n');
			} catch (IOException e) {
				DIDLogger.e(TAG, String.format("Problem reading language file for preference: %s\n%s", languagePref, DIDUtils.stackTrace(e)));
			} finally {
				// If closing input throws, the reader and isr are not closed, because the
				// exception skips the remaining calls.
				try {
					input.close();
					isr.close();
					reader.close();
				} catch (IOException e) {
					DIDLogger.logException(TAG,e);
				}
			}

			// Empty text or a parse failure leaves localizedStrings unchanged.
			if(builder.length() > 0) {
				try {
					localizedStrings = new JSONObject(builder.toString());
				} catch (final JSONException e) {
					DIDLogger.e(TAG, "Unable to serialize locally stored text file to JSON: \n" + DIDUtils.stackTrace(e));
				}
			}
		}
	}

	@DIDTrace
	@VisibleForTesting
	InputStream resourceStreamForLanguagePref(Context context, String languagePref) {

		InputStream input = null;
		String languageResourceName = String.format(Locale.US, LOCALIZED_STRINGS_RESOURCE_NAME_FORMAT, languagePref).replace('-', '_').toLowerCase(Locale.US);
		// getIdentifier returns 0 when no such raw resource exists, and openRawResource(0) then
		// throws Resources.NotFoundException, which is caught so null is returned.
		int resourceId = context.getResources().getIdentifier(languageResourceName, "raw", context.getPackageName());

		try {
			input = context.getResources().openRawResource(resourceId);
		} catch (Resources.NotFoundException e) {
			DIDLogger.e(TAG, "Unable to find resource stream for language: " + languagePref, e);
		}
		catch (Exception e) {
			DIDLogger.e(TAG, "Error opening stream for language: " + languagePref, e);
		}

		return input;
	}

	public void setSiteConfigLoadListener(SiteConfigLoadListener listener) {
		this.listener = listener;
	}

	@DIDInternalElement
	public JSONObject getComplianceFields(DIDAgeBand.AgeBand ageBand) {

		// Starts empty so callers get {} rather than null when the config is not loaded or the
		// path is missing.
		JSONObject ageBandObject = new JSONObject();

		if(siteConfig != null) {
			try {
				// The last key is String.valueOf(ageBand); a null ageBand becomes the key "null",
				// which normally fails the lookup and keeps the empty object.
				ageBandObject = siteConfig.getJSONObject(DATA_KEY)
										  .getJSONObject("compliance")
										  .getJSONObject("ageBands")
										  .getJSONObject(String.valueOf(ageBand));
			} catch (JSONException e) {
				DIDLogger.e(TAG, "Got a JSON exception while trying to get the compliance fields for the age band "+ageBand, e);
			}

		}

		return ageBandObject;
	}
}
