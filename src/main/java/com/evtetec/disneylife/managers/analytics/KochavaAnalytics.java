/*
 * Sends app usage events to the Kochava tracker. init builds the tracker with the backend's
 * Kochava app id, except on Amazon builds, where no tracker is made. Each package-private track
 * method turns its input into a plain "1" or "0" flag or into comma-separated key:value pairs and
 * passes it to the private track method. That method drops the event while the tracker is null, so
 * calls made before init or on Amazon builds are ignored. pause and resume do nothing.
 */
package com.evtetec.disneylife.managers.analytics;

import android.content.Context;

import com.evtetec.disneylife.framework.BackendSelectorConstants;
import com.evtetec.disneylife.framework.SecurePreferences;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.InboxMessageModel;
import com.kochava.android.tracker.Feature;

import java.util.HashMap;

public class KochavaAnalytics implements IAnalyticsSystem {

	private Feature _kTracker;
	private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

	private static final String TAG = "KochavaAnalytics";

	/**
	 * Holds both event names and the parameter keys used inside event data; getValue gives the
	 * exact string sent to the tracker.
	 */
	private enum KochavaEvents {
		AccountHolderSwid("account_holder_swid"),
		AddToFavourite("add_to_favourite"),
		ChangeAvatar("change_avatar"),
		CharacterCard("character_card"),
		CharacterName("character_name"),
		ChromecastEnable("chromecast_enable"),
		ContentType("content_type"),
		CoreId("core_id"),
		CreateProfile("create_profile"),
		DeviceSettingsEnable("device_settings_enable"),
		EnablePin("enable_pin"),
		HelpVisit("help_visit"),
		InboxRead("inbox_read"),
		InternalSearch("internal_search"),
		/**
		 * These two are values for the internal_search_type key, not events of their own.
		 */
		InternalSearchCancellation("cancellation"),
		InternalSearchNonCancellation("non_cancellation"),
		InternalSearchTerm("internal_search_term"),
		InternalSearchType("internal_search_type"),
		Language("language"),
		LoginVisit("login_visit"),
		MessageInboxVisit("message_inbox_visit"),
		MessageName("message_name"),
		NameAvatar("name_avatar"),
		PageContentType("page_content_type"),
		PageName("page_name"),
		PageType("page_type"),
		PageView("page_view"),
		ParentalControlsEnable("parent_ctrl_enable"),
		PaymentConfirmation("paymentConfirmation"),
		ProfileSwid("profile_swid"),
		StartDownload("start_download"),
		StreamStart("stream_start"),
		SubTitle("sub_title"),
		Title("title");

		private String _value;

		KochavaEvents(String value){
			_value = value;
		}

		public String getValue(){
			return _value;
		}
	}

    @Override
    public void init(Context applicationContext) {

		// Returning here leaves _kTracker null, which makes every later track call a no-op.
		if ( horizonApp.getBuildConfigIsAmazon() ) {
			return;
		}

		HashMap<String, Object> paramsHashMap	= new HashMap<String, Object>();
		paramsHashMap.put(Feature.INPUTITEMS.KOCHAVA_APP_ID          , BackendSelectorConstants.getKochavaAppId());

		_kTracker = new Feature(applicationContext, paramsHashMap);

		// Error debug output from the Kochava SDK is switched off.
		boolean isDebug = false;
		Feature.setErrorDebug(isDebug);
		
	}

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

	void trackPageNav(String page, String pageType){

		// page_type is always sent with an empty value; for example, page "/movies" with pageType
		// "Film" gives page_type:,page_content_type:Film,page_name:/movies.
		String params = String.format("%s:%s,%s:%s,%s:%s",
				KochavaEvents.PageType.getValue(), "",
				KochavaEvents.PageContentType.getValue(), pageType,
				KochavaEvents.PageName.getValue(), page);

		track(KochavaEvents.PageView, params );
	}

	void trackHelpPageNav(){
		track(KochavaEvents.HelpVisit, "1");
	}

	void trackInboxPageNav(){
		track(KochavaEvents.MessageInboxVisit, "1");
	}

	void trackDownloadStart(){
		track(KochavaEvents.StartDownload, "1");
	}

	void trackFavouriteToggled(boolean isAddEvent){
		track(KochavaEvents.AddToFavourite, (isAddEvent? "1": "0"));
	}

	void trackMessageOpen(InboxMessageModel message){
		String params = String.format("%s:%s", KochavaEvents.MessageName.getValue(), message.getName());

		track(KochavaEvents.InboxRead, params);
	}

	/**
	 * An event is sent only when the card is being opened and the item is a Character; closing the
	 * card or any other content type sends nothing.
	 */
	void trackMoreInfoCard(BaseItemModel model, boolean isInfoCardOpen){

		//for character info card only
		if(isInfoCardOpen && model.getModuleContentType() == ModuleContentType.Character){
			String params = String.format("%s:%s", KochavaEvents.CharacterName.getValue(), model.getName());

			track(KochavaEvents.CharacterCard, params);
		}
	}

	void trackProfileAvatarChange(String nameAvatar){
		String params = String.format("%s:%s", KochavaEvents.NameAvatar.getValue(), nameAvatar);

		track(KochavaEvents.ChangeAvatar, params);
	}

	void trackEnablePin(){
		track(KochavaEvents.EnablePin, "1");
	}

	/**
	 * Disabling reuses the enable_pin event with the value 0 rather than a separate event.
	 */
	void trackDisablePin(){
		track(KochavaEvents.EnablePin, "0");
	}

	void trackProfileCreateFinalized(){
		track(KochavaEvents.CreateProfile, "1");
	}

	/**
	 * Both ids are SHA-hashed before sending. If hashing or tracking throws, the error is logged
	 * and the remaining steps are skipped, so the profile event can go out without the account
	 * event.
	 */
	void trackProfileLogin(String accountSwid, String profileSwid) {
		try {
			String secProfileSwid = SecurePreferences.getSHAHash(profileSwid);
			String secAccountSwid = SecurePreferences.getSHAHash(accountSwid);
			track(KochavaEvents.ProfileSwid, secProfileSwid);
			track(KochavaEvents.AccountHolderSwid, secAccountSwid);
		} catch (Exception e) {
			Log.e(TAG, "Kochava error tracking swid and parent swid");
		}
	}

	void trackAccountLogin(){
		track(KochavaEvents.LoginVisit, "1");
	}


	void trackDeviceSettingsToggle(boolean isEnabled){
		track(KochavaEvents.DeviceSettingsEnable, (isEnabled? "1": "0"));
	}

	void trackParentalControlsSaved(){
		track(KochavaEvents.ParentalControlsEnable, "1");
	}

	void trackChromecastConnect(){
		track(KochavaEvents.ChromecastEnable, "1");
	}

	void trackSearchResponse(String query) {
		// For example, the query "frozen" gives
		// internal_search_type:non_cancellation,internal_search_term:frozen.
		String resultsType = KochavaEvents.InternalSearchType.getValue() + ":" + KochavaEvents.InternalSearchNonCancellation.getValue();
		String term = KochavaEvents.InternalSearchTerm.getValue() + ":" + query;
		String params = String.format("%s,%s", resultsType, term);

		track(KochavaEvents.InternalSearch, params);
	}

	/**
	 * Uses the same format as trackSearchResponse, but with the cancellation value as the search
	 * type.
	 */
	void trackSearchAbandon(String query) {
		String resultsType = KochavaEvents.InternalSearchType.getValue() + ":" + KochavaEvents.InternalSearchCancellation.getValue();
		String term = KochavaEvents.InternalSearchTerm.getValue() + ":" + query;
		String params = String.format("%s,%s", resultsType, term);

		track(KochavaEvents.InternalSearch, params);
	}

	void trackSignUpConfirmation(){
		track(KochavaEvents.PaymentConfirmation, "1");
	}

	void trackPlaybackStarted(BaseItemModel model){
		String contentType = model.getType();
		String title = model.getName();
		// Subtitle and language are always sent empty; only content type, title and core id come
		// from the model.
		String subTitle = "";
		String coreId = model.getId();
		String language = "";
		String params = String.format("%s:%s,%s:%s,%s:%s,%s:%s,%s:%s", KochavaEvents.ContentType.getValue(), contentType,
																		KochavaEvents.Title.getValue(), title,
																		KochavaEvents.SubTitle.getValue(), subTitle,
																		KochavaEvents.CoreId.getValue(), coreId,
																		KochavaEvents.Language.getValue(),
																		language);
		track(KochavaEvents.StreamStart, params);
	}

    /**
     * Writes a debug log line and forwards the event only after init has created the tracker.
     */
    private void track(KochavaEvents event, String data){
		if ( _kTracker != null ) {
			String log = String.format("Kochava Event: %s - %s", event.getValue(), data);
			Log.d(TAG, log);
			_kTracker.event(event.getValue(), data);
		}

	}

}
