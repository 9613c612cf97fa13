/*
 * Sends user-flow timings and breadcrumbs to the Crittercism (Apteligent) SDK. init starts the SDK
 * only when the backend config enables analytics. The begin, end, fail, cancel and breadcrumb
 * wrappers forward a UserFlowAction label only while _enabledFlow is true. Boolean fields remember
 * which flows were begun, so the later end calls close each flow once. For example, profile select
 * opens time-to-first-consumption and home-page-load. Content loaded then ends sign-in, sign-up
 * and home-page-load and opens browsing. Playback start ends browsing and whatever else is still
 * pending.
 */
package com.evtetec.disneylife.managers.analytics;

import android.content.Context;

import com.crittercism.app.Crittercism;
import com.evtetec.disneylife.framework.BackendSelectorConstants;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;

public class ApteligentAnalytics implements IAnalyticsSystem{

    private static final String TAG = "ApteligentAnalytics";


    /**
     * Public and true by default. Setting it to false silences all five forwarding wrappers but
     * not init.
     */
    public boolean _enabledFlow = true;
    /**
     * Each flag is set when its flow begins and cleared when it ends, fails or is cancelled, so
     * guarded end calls are sent at most once per begin.
     */
    boolean _isFavouritesFlow = false;
    boolean _isSignInFlow = false;
    boolean _isSignUpFlow = false;
    boolean _isPlayVideoFlow = false;
    boolean _isTimeToFirstConsumptionFlow = false;
    boolean _isHomePageLoadedFlow = false;
    boolean _isInPlayLiveTvFlow = false;
    boolean _isInLiveTVChannelSwitchFlow = false;

    private enum UserFlowAction
    {

        /**
         * Begin and end calls pair only by this string, so the same constant must be used on both
         * sides of a flow.
         */
        SIGN_UP("Sign up"),
        PLAY_VIDEO("Play video"),
        PLAY_MUSIC("Play music"),
        PLAY_BOOK("Play book"),
        BROWSING("Browsing"),
        SIGN_IN("Sign in"),
        CHROMECASTING("Chromecasting"),
        FAVOURITES_SECTION("Favourites Section"),
        TIME_TO_FIRST_CONSUMPTION("Time to first consumption"),
        DOWNLOAD_VIDEO("Download video"),
        OFFLINE_EXPERIENCE("Offline experience"),
        ENDCARD_MOVIE("End Cards Movie"),
        ENDCARD_SHOW("End Cards TV"),
        ENDCARD_BOOK("End Cards Book"),
        PROFILE_CREATION("Profile creation"),
        PLAY_LIVE_TV("Play Live TV"),
        LIVE_TV_CHANNEL_SWITCH("Live TV channel switch"),
        DOWNLOAD_MUSIC("Download music"),
        DOWNLOAD_BOOK("Download book"),
        HOMEPAGE_LOAD("Home page load"),
        APP_START("App Start");

        private String _value;

        UserFlowAction(String value)
        {
            _value = value;
        }

        public String getValue()
        {
            return _value;
        }
    }

    @Override
    public void init(Context context)
    {
        try
        {
            // An SDK start failure is logged at debug level and swallowed, so app startup carries
            // on without this analytics system.
            if (BackendSelectorConstants.getEnabledAnalytics())
            {
                Crittercism.initialize(context, BackendSelectorConstants.getApteligentAppId());
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "Error init Apteligent SDK");
        }
    }

    void beginUserFlow(String eventName)
    {
        // With _enabledFlow false the call is dropped entirely. The flow then stays unopened even
        // if it is enabled later.
        if (_enabledFlow)
            Crittercism.beginUserflow(eventName);
    }

    void endUserFlow(String eventName)
    {
        if (_enabledFlow)
            Crittercism.endUserflow(eventName);
    }

    void failUserFlow(String eventName)
    {
        if (_enabledFlow)
            Crittercism.failUserflow(eventName);
    }

    void cancelUserFlow(String eventName)
    {
        if (_enabledFlow)
            Crittercism.cancelUserflow(eventName);
    }

    void leaveBreadcrumb(String event)
    {
        if (_enabledFlow)
            Crittercism.leaveBreadcrumb(event);
    }

    void trackBeginUserFlowSignUp()
    {
        _isSignUpFlow = true;
        beginUserFlow(UserFlowAction.SIGN_UP.getValue());
    }

    void trackFailUserFlowSignUp()
    {
        // The flag is cleared after the failure so that a later trackEndUserFlowContentLoaded does
        // not also end this flow.
        failUserFlow(UserFlowAction.SIGN_UP.getValue());
        _isSignUpFlow = false;
    }

    void trackBeginUserFlowSignIn()
    {
        _isSignInFlow = true;
        beginUserFlow(UserFlowAction.SIGN_IN.getValue());
    }

    void trackFailUserFlowSignIn()
    {
        failUserFlow(UserFlowAction.SIGN_IN.getValue());
        _isSignInFlow = false;
    }

    void trackEndUserFlowContentLoaded()
    {
        // Browsing is opened here and closed by the playback-started methods. All three flags are
        // reset unconditionally, even if their flows were never begun.
        beginUserFlow(UserFlowAction.BROWSING.getValue());

        if (_isSignUpFlow)
        {
            endUserFlow(UserFlowAction.SIGN_UP.getValue());
        }

        if (_isSignInFlow)
        {
            endUserFlow(UserFlowAction.SIGN_IN.getValue());
        }

        if(_isHomePageLoadedFlow)
        {
            endUserFlow(UserFlowAction.HOMEPAGE_LOAD.getValue());
        }

        _isSignInFlow = false;
        _isSignUpFlow = false;
        _isHomePageLoadedFlow = false;
    }

    void trackBeginUserFlowProfileSelect()
    {
        // Opens two flows together. Home page load is closed by trackEndUserFlowContentLoaded,
        // while time-to-first-consumption waits until the first playback of any kind.
        beginUserFlow(UserFlowAction.TIME_TO_FIRST_CONSUMPTION.getValue());
        _isTimeToFirstConsumptionFlow = true;

        beginUserFlow(UserFlowAction.HOMEPAGE_LOAD.getValue());
        _isHomePageLoadedFlow = true;
    }

    private void trackEndTimeToFirstConsumption()
    {
        // Only the first playback after profile select ends this flow. Later playbacks find the
        // flag false and send nothing.
        if (_isTimeToFirstConsumptionFlow)
        {
            endUserFlow(UserFlowAction.TIME_TO_FIRST_CONSUMPTION.getValue());
            _isTimeToFirstConsumptionFlow = false;
        }
    }

    private void trackEndFavourites()
    {
        if (_isFavouritesFlow)
        {
            endUserFlow(UserFlowAction.FAVOURITES_SECTION.getValue());
            _isFavouritesFlow = false;
        }
    }

    private void trackEndPlayLiveTV()
    {
         if (_isInPlayLiveTvFlow)
        {
            endUserFlow(UserFlowAction.PLAY_LIVE_TV.getValue());
            _isInPlayLiveTvFlow = false;
        }
    }

    private void trackLiveTvChannelSwitch()
    {
        if (_isInLiveTVChannelSwitchFlow)
        {
            endUserFlow(UserFlowAction.LIVE_TV_CHANNEL_SWITCH.getValue());
            _isInLiveTVChannelSwitchFlow = false;
        }
    }

    void trackEndUserFlowVideoContentPlaybackStarted()
    {
        trackEndTimeToFirstConsumption();
        // Browsing is ended without a flag check, so this is sent on every video start even if
        // browsing was never begun.
        endUserFlow(UserFlowAction.BROWSING.getValue());
        trackEndFavourites();
        trackEndPlayLiveTV();
        trackLiveTvChannelSwitch();
        trackEndUserFlowPlayVideo();
    }

    void trackEndUserFlowPlayVideo()
    {
        if (_isPlayVideoFlow)
        {
            endUserFlow(UserFlowAction.PLAY_VIDEO.getValue());
            _isPlayVideoFlow = false;
        }
    }

    void trackEndUserFlowMusicContentPlaybackStarted()
    {
        trackEndTimeToFirstConsumption();
        endUserFlow(UserFlowAction.BROWSING.getValue());
        trackEndFavourites();
        // Passing false ends PLAY_MUSIC. Unlike video, music has no flag, so the end is sent every
        // time.
        trackBeginEndUserFlowPlayMusic(false);
    }

    void trackBeginEndUserFlowPlayMusic(boolean isBeginFlow)
    {
        if (isBeginFlow)
        {
            beginUserFlow(UserFlowAction.PLAY_MUSIC.getValue());
        }
        else
        {
            endUserFlow(UserFlowAction.PLAY_MUSIC.getValue());
        }
    }

    void trackEndUserFlowBookContentPlaybackStarted()
    {
        trackEndTimeToFirstConsumption();
        endUserFlow(UserFlowAction.BROWSING.getValue());
        // PLAY_BOOK is ended unconditionally, as music is.
        endUserFlow(UserFlowAction.PLAY_BOOK.getValue());
        trackEndFavourites();
    }

    void trackBeginUserFlowPlayBook()
    {
        beginUserFlow(UserFlowAction.PLAY_BOOK.getValue());
        beginUserFlow(UserFlowAction.DOWNLOAD_BOOK.getValue());
    }

    void trackFailUserFlowPlayMusic()
    {
        failUserFlow(UserFlowAction.PLAY_MUSIC.getValue());
    }

    void trackBeginUserFlowPlayVideo()
    {
        beginUserFlow(UserFlowAction.PLAY_VIDEO.getValue());
        _isPlayVideoFlow = true;
    }

    void trackFailUserFlowPlayVideo()
    {
        failUserFlow(UserFlowAction.PLAY_VIDEO.getValue());
        _isPlayVideoFlow = false;
    }

    void trackFailUserFlowBrowsing()
    {
        failUserFlow(UserFlowAction.BROWSING.getValue());
    }

    void trackCancelUserFlowFavorites()
    {
        cancelUserFlow(UserFlowAction.FAVOURITES_SECTION.getValue());
        _isFavouritesFlow = false;
    }

    void trackUserFlowSideMenu(String sidemenuName)
    {
        // The checks run in this order, so a non-favourites choice while favourites is open only
        // cancels favourites. For example, if favourites is open and the user picks "livetv",
        // favourites is cancelled and live TV is not begun in the same call.
        if (sidemenuName.equals(CTOActions.Favourites.getValue()))
        {
            _isFavouritesFlow = true;
            beginUserFlow(UserFlowAction.FAVOURITES_SECTION.getValue());
        }
        else if (_isFavouritesFlow)
        {
            cancelUserFlow(UserFlowAction.FAVOURITES_SECTION.getValue());
            _isFavouritesFlow = false;
        }
        else if (sidemenuName.equals(CTOActions.LiveTv.getValue()))
        {
            beginUserFlow(UserFlowAction.PLAY_LIVE_TV.getValue());
            _isInPlayLiveTvFlow = true;
        }
    }

    void trackCancelUserFlowPlayLiveTv()
    {
         // Cancels both live-TV flows and clears their flags, whether or not either was begun.
         cancelUserFlow(UserFlowAction.PLAY_LIVE_TV.getValue());
         cancelUserFlow(UserFlowAction.LIVE_TV_CHANNEL_SWITCH.getValue());
        _isInPlayLiveTvFlow = false;
        _isInLiveTVChannelSwitchFlow = false;
    }

    void trackBeginUserFlowLiveTvChannel()
    {
        beginUserFlow(UserFlowAction.LIVE_TV_CHANNEL_SWITCH.getValue());
        _isInLiveTVChannelSwitchFlow = true;
    }

    void trackBeginUserFlowProfileCreation()
    {
        beginUserFlow(UserFlowAction.PROFILE_CREATION.getValue());
    }

    void trackEndUserFlowProfileCreation()
    {
        endUserFlow(UserFlowAction.PROFILE_CREATION.getValue());
    }

    void trackBeginDownloadUserFlow(BaseItemModel itemModel)
    {
        // Does nothing when the item, its content type or its name is null. Content types not
        // listed in the switch also start no flow.
        if(itemModel == null || itemModel.getModuleContentType() == null || itemModel.getName() == null)
        {
           //leave blank
        }
        else
        {
            switch (itemModel.getModuleContentType())
            {
                case Movie:
                case Video:
                case Episode:
                    beginUserFlow(UserFlowAction.DOWNLOAD_VIDEO.getValue());
                    break;
                case Album:
                case Song:
                    beginUserFlow(UserFlowAction.DOWNLOAD_MUSIC.getValue());
                    break;
                case Book:
                    beginUserFlow(UserFlowAction.DOWNLOAD_BOOK.getValue());
                    break;
            }
        }
    }

    void trackEndUserFlowDownloadItem(BaseItemModel itemModel)
    {
        // Uses the same null guard and type grouping as the begin method, so an end matches the
        // flow that was begun.
        if(itemModel == null || itemModel.getModuleContentType() == null || itemModel.getName() == null)
        {
            //leave blank
        }
        else
        {
            switch (itemModel.getModuleContentType())
            {
                case Movie:
                case Video:
                case Episode:
                    endUserFlow(UserFlowAction.DOWNLOAD_VIDEO.getValue());
                    break;
                case Album:
                case Song:
                    endUserFlow(UserFlowAction.DOWNLOAD_MUSIC.getValue());
                    break;
                case Book:
                    endUserFlow(UserFlowAction.DOWNLOAD_BOOK.getValue());
                    break;
            }
        }
    }

    void trackFailUserFlowDownloadItem(BaseItemModel itemModel)
    {
        // Same guard and grouping. A fail for an unmatched type is simply not sent.
        if(itemModel == null || itemModel.getModuleContentType() == null || itemModel.getName() == null)
        {
            //leave blank
        }
        else
        {
            switch (itemModel.getModuleContentType())
            {
                case Movie:
                case Video:
                case Episode:
                    failUserFlow(UserFlowAction.DOWNLOAD_VIDEO.getValue());
                    break;
                case Album:
                case Song:
                    failUserFlow(UserFlowAction.DOWNLOAD_MUSIC.getValue());
                    break;
                case Book:
                    failUserFlow(UserFlowAction.DOWNLOAD_BOOK.getValue());
                    break;
            }
        }
    }

    void trackCancelUserFlowDownloadItem(BaseItemModel itemModel)
    {
        // Same guard and grouping as the other download methods.
        if(itemModel == null || itemModel.getModuleContentType() == null || itemModel.getName() == null)
        {
            //leave blank
        }
        else
        {
            switch (itemModel.getModuleContentType())
            {
                case Movie:
                case Video:
                case Episode:
                    cancelUserFlow(UserFlowAction.DOWNLOAD_VIDEO.getValue());
                    break;
                case Album:
                case Song:
                    cancelUserFlow(UserFlowAction.DOWNLOAD_MUSIC.getValue());
                    break;
                case Book:
                    cancelUserFlow(UserFlowAction.DOWNLOAD_BOOK.getValue());
                    break;
            }
        }
    }

    void trackBeginUserFlowOfflineMode()
    {
        beginUserFlow(UserFlowAction.OFFLINE_EXPERIENCE.getValue());
    }

    void trackEndUserFlowOfflineMode()
    {
        endUserFlow(UserFlowAction.OFFLINE_EXPERIENCE.getValue());
    }

    void trackBeginUserFlowEndcard(ModuleContentType moduleTypeContentType)
    {
        // Only Episode maps to the TV end card. Every other type, including null, is treated as a
        // movie.
        if (moduleTypeContentType == ModuleContentType.Episode)
        {
            beginUserFlow(UserFlowAction.ENDCARD_SHOW.getValue());
        }
        else
        {
            beginUserFlow(UserFlowAction.ENDCARD_MOVIE.getValue());
        }
    }

    void trackEndUserFlowEndcard(ModuleContentType moduleTypeContentType)
    {
        // Must mirror the begin mapping so that the same end-card label is closed.
        if (moduleTypeContentType == ModuleContentType.Episode)
        {
            endUserFlow(UserFlowAction.ENDCARD_SHOW.getValue());
        }
        else
        {
            endUserFlow(UserFlowAction.ENDCARD_MOVIE.getValue());
        }
    }

    void trackBeginUserFlowAppStart()
    {
        beginUserFlow(UserFlowAction.APP_START.getValue());
    }

    void trackEndUserFlowAppStart()
    {
        endUserFlow(UserFlowAction.APP_START.getValue());
    }

    void trackBeginUserFlowChromecasting()
    {
        beginUserFlow(UserFlowAction.CHROMECASTING.getValue());
    }

    void trackEndUserFlowChromecasting()
    {
        endUserFlow(UserFlowAction.CHROMECASTING .getValue());
    }

    @Override
    public void pause()
    {

    }

    @Override
    public void resume()
    {

    }



}
