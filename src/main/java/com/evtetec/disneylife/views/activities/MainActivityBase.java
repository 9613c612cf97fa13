/*
 * Main navigation screen: it hosts a drawer side menu, a header bar and a fragment container, and
 * it swaps every screen into that container through showFragment, which adds each one to the back
 * stack under its tag. Fragments report taps back through the module-action interface (view, play,
 * download, favourite, more info). Those actions are routed here: play and download check the
 * Wi-Fi-only setting first, books go through BookManager, and episodes fetch a resume position
 * before the player opens. Deep links from onNewIntent, onCreate, onResume and onOnline are parsed
 * into a page path or into a detail or play request. A static instance is set in onCreate and
 * cleared in onDestroy so that static helpers can reach the live activity. The unread message
 * count is fetched from the server and pushed to registered listeners whenever it changes.
 */
package com.evtetec.disneylife.views.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.framework.NavigationHelperBase;
import com.evtetec.disneylife.interfaces.IHandleModuleActions;
import com.evtetec.disneylife.interfaces.IHelpNavigator;
import com.evtetec.disneylife.interfaces.IOnMessageCountRefreshListener;
import com.evtetec.disneylife.managers.BookManager;
import com.evtetec.disneylife.managers.ConnectionManager;
import com.evtetec.disneylife.managers.ContentData;
import com.evtetec.disneylife.managers.CsgManager;
import com.evtetec.disneylife.managers.DownloadManager;
import com.evtetec.disneylife.managers.HorizonApp;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.InteractionManager;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.NavigationManager;
import com.evtetec.disneylife.managers.OfflineDataManager;
import com.evtetec.disneylife.managers.analytics.CTOManager;
import com.evtetec.disneylife.managers.analytics.CTOPageIdSource;
import com.evtetec.disneylife.utils.Appirater;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.utils.Utils;
import com.evtetec.disneylife.views.controls.NavigationHeader;
import com.evtetec.disneylife.views.controls.SideMenu;
import com.evtetec.disneylife.views.controls.modals.MoreInfoModal;
import com.evtetec.disneylife.views.controls.modals.PushNotificationModal;
import com.evtetec.disneylife.views.controls.modals.ResumeModal;
import com.evtetec.disneylife.views.controls.signposts.SignPostManager;
import com.evtetec.disneylife.views.fragments.BaseFragment;
import com.evtetec.disneylife.views.fragments.ContentPageFragment;
import com.evtetec.disneylife.views.fragments.LocaleSelectorFragment;
import com.evtetec.disneylife.views.fragments.MembershipCardFragment;
import com.evtetec.disneylife.views.fragments.MessagesFragment;
import com.evtetec.disneylife.views.fragments.SearchFragment;
import com.evtetec.disneylife.views.fragments.WebviewFragment;
import com.evtetec.disneylife.views.fragments.downloads.DownloadFragmentAlbum;
import com.evtetec.disneylife.views.fragments.downloads.DownloadFragmentShow;
import com.evtetec.disneylife.views.fragments.downloads.DownloadOverviewFragment;
import com.evtetec.disneylife.views.fragments.favourites.FavouritesEpisodesFragment;
import com.evtetec.disneylife.views.fragments.favourites.FavouritesOverviewFragment;
import com.evtetec.disneylife.views.fragments.favourites.FavouritesSongsFragment;
import com.evtetec.disneylife.views.fragments.profile.AvatarSelectFragment;
import com.evtetec.disneylife.views.fragments.profile.EditProfileFragment;
import com.evtetec.disneylife.views.fragments.profile.PasscodeFragment;
import com.evtetec.disneylife.views.fragments.profile.ProfileCreateFragment;
import com.evtetec.disneylife.views.fragments.settings.DeviceSettingsFragment;
import com.evtetec.disneylife.views.fragments.settings.ParentalControlsFragment;
import com.evtetec.disneylife.views.fragments.settings.ParentalControlsSelectionFragment;
import com.evtetec.disneylife.views.fragments.settings.RegisteredDevicesFragment;
import com.evtetec.disneylife.views.fragments.settings.SettingsFragment;
import com.evtetec.horizonhttp.datamodel.EventResponseModel;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.AlbumItemModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.ChannelModel;
import com.evtetec.horizonhttp.datamodel.items.CharacterItemModel;
import com.evtetec.horizonhttp.datamodel.items.EpisodeItemModel;
import com.evtetec.horizonhttp.datamodel.items.FavouritesItemModel;
import com.evtetec.horizonhttp.datamodel.items.HeroItemModel;
import com.evtetec.horizonhttp.datamodel.items.InboxMessageModel;
import com.evtetec.horizonhttp.datamodel.items.ShowItemModel;
import com.evtetec.horizonhttp.datamodel.items.SongItemModel;
import com.evtetec.horizonhttp.datamodel.modules.BaseModuleModel;
import com.evtetec.horizonhttp.datamodel.multiplane.ContentLayerItemModel;
import com.evtetec.horizonhttp.datamodel.profile.InboxResponseModel;
import com.evtetec.horizonhttp.datamodel.profile.ProfileModel;
import com.evtetec.horizonhttp.datamodel.profile.ProfileResponseModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

import java.util.ArrayList;
import java.util.List;

import sdk.contentdirect.common.message.DownloadStatusBroadcastMessage;
import sdk.contentdirect.drmdownload.downloadsources.DownloadQueueManager;

/**
 * The activity is its own drawer listener, so the side menu is refreshed on the first slide after
 * each close. The fields _authManager, _analyticsManager, _dialog and _contentView are not
 * declared here and are inherited from the base activity.
 */
public class MainActivityBase extends BaseAnalyticsActivity implements INavActivity, IHandleModuleActions, IHelpNavigator, DrawerLayout.DrawerListener
{
    /**
     * Set at the start of onCreate and nulled in onDestroy. getInstance, showSoftKeyboard and
     * hideSoftKeyboard read it, so they see null before the first onCreate and after destruction.
     */
    private static MainActivityBase ourInstance;
    private static final String TAG = "MainActivityBase";
    /**
     * Delay before the rating prompt check, in milliseconds: 7 * 1000 = 7000 ms, so the check runs
     * seven seconds after onCreate schedules it.
     */
    private static int APPIRATER_SHOW_AFTER_TIME = 7 * 1000;

    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    // need a boolean here as it gets triggered a lot if
    // screen size changes, like if keyboard pops up.
    private boolean _drawerNeedsUpdate;
    private boolean _kill = false;
    private DrawerLayout _drawerLayout;

    /**
     * Suffix added to the back-stack tags of utility screens such as settings, profile, devices,
     * inbox and webviews. For example, "settings" becomes "settings::Utility".
     */
    private static String utilityLabel = "::Utility";
    private DownloadManager _downloadManager = DownloadManager.getInstance();

    /**
     * Stays null until setUpSignPostContainer runs. While it is null, onCreate shows the
     * push-notification modal straight away instead of waiting for completeSignPosts.
     */
    protected FrameLayout _signPostContainer = null;
    protected SignPostManager _signPostManager = null;

    // This hold the details item if the user navigated to the detail page.
    private BaseItemModel _detailItem;

    // This hold the details the user navigated from.
    private ContentLayerItemModel _contentLayer;

    protected NavigationHeader navigationHeader;

    /**
     * Last unread count applied from the server. Each new value is compared against it so that
     * listeners fire only when the number actually changes.
     */
    private int _unreadMessageCount;

    protected SideMenu sideMenu;
    /**
     * This is R.id.fragmentContainer, the view that showFragment replaces into. Its top is padded
     * by the status-bar height in onCreate.
     */
    RelativeLayout contentPageFragmentContainer;

    public ContentData contentData;

    public static MainActivityBase getInstance() {
        return ourInstance;
    }

    /**
     * Called in registration order each time refreshMessageCount applies a changed count. The list
     * does not filter duplicates, so a listener added twice is called twice per change.
     */
    private List<IOnMessageCountRefreshListener> _unreadMessageCountListeners = new ArrayList<IOnMessageCountRefreshListener>();

    public void addMessageCountRefreshListener(IOnMessageCountRefreshListener listener) {
        _unreadMessageCountListeners.add(listener);
    }

    /**
     * The same instance is kept so onDestroy can pass it to MessagesFragment's static remove
     * method. Unregistering it stops state changes from reaching a destroyed activity.
     */
    private MessagesFragment.MessagesStateListener _messagesStateListener;

    // Runnable that triggers the Appirater rating prompt
    private Runnable appIrater = new Runnable() {
        @Override
        public void run() {
            // Any exception from the rating check is logged and swallowed, so a failure inside the
            // posted callback cannot take down the activity.
            try {
                Appirater.appLaunched(MainActivityBase.this, MainActivityBase.this);
            } catch (Exception e) {
                Log.e(TAG, "Appirater.appLaunched error", e);
            }
        }
    };

    // Runs the Appirater check after APPIRATER_SHOW_AFTER_TIME milliseconds
    public void fireIraterEvent() {
        // A new Handler binds to the looper of the calling thread. Called from onCreate, that is
        // the main thread, so the prompt runs on the UI thread after the delay.
        Handler handler = new Handler();
        handler.postDelayed(appIrater, APPIRATER_SHOW_AFTER_TIME);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        Log.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this intent, not the one
        // that first launched the activity.
        setIntent(intent);
        Uri data = intent.getData();
        // Only intents that carry a data URI are treated as deep links. Any other intent just
        // replaces the stored one.
        if (data != null) {
            doDeepLinking(data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate, so getInstance already returns this activity while the
        // base class runs its own onCreate.
        ourInstance = this;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The header and both fragment containers below are padded down by the status-bar height,
        // so their content starts beneath the status bar.
        horizonApp.setupStatusBarView(this);

        _drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // set a custom shadow that overlays the main content when the drawer opens
        _drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // _drawerNeedsUpdate starts true so that the very first drawer slide updates the side-menu
        // state and the unread count.
        _drawerLayout.addDrawerListener(this);
        _drawerNeedsUpdate = true;

        navigationHeader = (NavigationHeader) findViewById(R.id.headerBar);
        navigationHeader.setPadding(0, horizonApp.getStatusBarHeight(), 0, 0);

        contentPageFragmentContainer = (RelativeLayout) findViewById(R.id.fragmentContainer);
        contentPageFragmentContainer.setPadding(0, horizonApp.getStatusBarHeight(), 0, 0);
        RelativeLayout frontContentPageContainer = (RelativeLayout) findViewById(R.id.frontFragmentContainer);
        frontContentPageContainer.setPadding(0, horizonApp.getStatusBarHeight(), 0, 0);

        // When online, the root page "/" opens first. Any pending deep link stored on the app
        // object is then applied, which pushes its own screen on top. The flag is cleared so the
        // onResume that follows does not apply the link a second time. When offline, the drawer is
        // locked closed until onOnline unlocks it.
        if (ConnectionManager.isNetworkAvailable(this)) {
            showContentFragment("/");
            if (horizonApp.doDeepLink) {
                doDeepLinking(horizonApp.deepLinkData);
                horizonApp.doDeepLink = false;
            }
        }
        else {
            _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        sideMenu = (SideMenu) findViewById(R.id.sideMenu);
        // Schedules the rating prompt check to run seven seconds from now.
        fireIraterEvent();

        // The modal is offered here only when no sign-post overlay has been set up. When sign
        // posts are in use, completeSignPosts offers it after they finish.
        if (_signPostContainer == null) {
            showPushNotificationModal();
        }

        // Each message state change calls refreshMessageCount with true. That call discards the
        // first response and applies a second read five seconds later.
        _messagesStateListener = new MessagesFragment.MessagesStateListener()
        {
            @Override
            public void onInboxCleared()
            {
                Log.d(TAG, "MessagesFragment.onInboxCleared");
            }

            @Override
            public void onMessageStateChanged(InboxMessageModel message)
            {
                Log.d(TAG, "MessagesFragment.onMessageStateChanged");
                refreshMessageCount(true);
            }
        };

        MessagesFragment.addMessageStateChangedListener(_messagesStateListener);
    }

    /**
     * Safe to call repeatedly: the container lookup, SignPostManager init and making the overlay
     * visible happen only on the first call. Later calls do nothing.
     */
    protected void setUpSignPostContainer() {
        if (_signPostContainer == null) {
            _signPostContainer = (FrameLayout)findViewById(R.id.signPostContainer);
            _signPostManager = SignPostManager.getInstance();
            _signPostManager.init(this, _signPostContainer);
            _signPostContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the given onboarding flag as completed on the active profile
     * and saves the profile.
     */
    protected void setOnboardingCompletedFlag(String flag) {
        // The flag is set on the in-memory active profile before the whole profile is sent to the
        // server. It therefore reads as completed locally while the request is still pending. A
        // null active profile here would throw.
        _authManager.getActiveProfile().setOnboardingFlag(flag, true);
        horizonApp.getHttpClient().updateProfileV2(_authManager.getActiveProfile(), new Response.Listener<ProfileResponseModel>()
        {
            @Override
            public void onResponse(ProfileResponseModel response)
            {
                hideProgressIndicator();
            }
        }, new Response.Listener<HorizonHttpError>()
        {
            @Override
            public void onResponse(HorizonHttpError response)
            {
                // The failure path shows a localized generic error through MainActivity's static
                // instance. Both the success path and the failure path hide the progress
                // indicator.
                MainActivity.getInstance().showDialog(
                        MessageHelper.getLocalizedString(getString(R.string.genericError)),
                        MessageHelper.getLocalizedString(getString(R.string.unknownServerError)),
                        android.R.drawable.ic_dialog_alert
                );
                hideProgressIndicator();
            }
        });
    }

    /**
     * Order: hide the overlay, persist the "signpost_cast" onboarding flag, then offer the
     * push-notification modal, which itself checks connectivity and the onboarding preference.
     */
    protected void completeSignPosts() {
        hideSignPosts();
        setOnboardingCompletedFlag("signpost_cast");
        showPushNotificationModal();
    }

    protected void showPushNotificationModal() {
        // The modal and the market tracking only happen together: when online and the
        // push-notification onboarding preference is still false.
        if (ConnectionManager.isOnline() && !horizonApp.getPreferences().getHasOnboardedPushNotifications()) {
            PushNotificationModal.newInstance().show();
            _analyticsManager.trackUserMarket(Utils.productToMarket(_authManager.getAvailableProduct()));
        }
    }

    /**
     * Parses a URI whose host is the action ("view", "play", anything else) and whose path holds
     * the target. For example, host "view" with path "/detail/123" ends up calling
     * tryHandleDetailDeepLink("123"). Detail and play links return early without page tracking.
     * All other links become a page string that is tracked and then matched by suffix to a screen.
     */
    private void doDeepLinking(Uri uri) {
        Log.d(TAG, "deeplinking " + uri.toString());
        String page = null;
        String action = uri.getHost();
        // The path is lower-cased, only its first slash is removed, and every %, {, }, double
        // quote and colon is deleted. For example, "/Detail/{AB:C}" becomes "detail/abc". Because
        // of this, content ids reach the server lower-cased.
        String actionValue = uri.getPath().toLowerCase().replaceFirst("/", "").replace("%", "").replace("{", "").replace("}", "").replace("\"", "").replace(":", "");
        String[] actionValues = actionValue.split("/");
        // The host must not be null here, because a switch on a null String throws a
        // NullPointerException.
        switch (action) {
            case "view":
                if (actionValues[0].compareTo("detail") == 0) {
                    // Detail links use the second path segment as the content id and return here,
                    // so no deep-link page is tracked for them. A link without an id opens the home page.
                    if (actionValues.length > 1) {
                        tryHandleDetailDeepLink(actionValues[1]);
                    } else {
                        showContentFragment("/");
                    }
                    return;
                }
                else if(actionValues[0].compareTo("collections") == 0) {
                    // Collection links keep the whole path, so "collections/x/y" becomes
                    // "/collections/x/y". Other view links keep only their first segment, so
                    // "games/extra" becomes "/games".
                    page = "/" + actionValue;
                }
                else {
                    page = "/" + actionValues[0];
                }

                break;
            case "play":
                // The "location" query parameter is read and handed to tryHandlePlayDeepLink along
                // with the first path segment, which is used as the content id.
                String locationId = uri.getQueryParameter("location");
                tryHandlePlayDeepLink(actionValues[0], locationId);
                return;
            default:
                // Unknown hosts go to the root page and are tracked as "/".
                page="/";
                break;
        }

        // Only non-detail view links and unknown hosts reach this point, and each one is tracked
        // before routing.
        _analyticsManager.trackDeeplinkNav(page);
        // Matching uses suffixes, so "/collections/x/downloads" routes to the downloads screen,
        // not to a content page. The order of the checks decides which screen wins.
        if (page.endsWith("/favorites") || page.endsWith("/favourites")) {
            showFavourites();
        } else if (page.endsWith("/downloads")) {
            showDownloads();
        } else if (page.endsWith("/home")) {
            showContentFragment("/");
        } else if (page.endsWith("/games")) {
            showContentFragment("/mobile-games");
        } else if (page.endsWith("/search")) {
            if (navigationHeader != null) {
                navigationHeader.showSearchBar();
            } else {
                showContentFragment("/");
            }
        }
        // These pages are restricted to only being accessed by the owner.
        else if (page.endsWith("/inbox")) {
            // Non-owner profiles get the root page instead of owner-only screens. This check, like
            // the four below it, needs a non-null active profile.
            if (_authManager.getActiveProfile().isOwner()) {
                showInbox();
            } else {
                showContentFragment("/");
            }
        } else if (page.endsWith("/settings")) {
            if (_authManager.getActiveProfile().isOwner()) {
                showSettings();
            } else {
                showContentFragment("/");
            }
        } else if (page.endsWith("/parental-controls")) {
            if (_authManager.getActiveProfile().isOwner()) {
                showParentalControlsSelectionFragment();
            } else {
                showContentFragment("/");
            }
        } else if (page.endsWith("/device-settings")) {
            if (_authManager.getActiveProfile().isOwner()) {
                showDeviceSettings();
            } else {
                showContentFragment("/");
            }
        } else if (page.endsWith("/registered-devices")) {
            if (_authManager.getActiveProfile().isOwner()) {
                showRegisteredDevices();
            } else {
                showContentFragment("/");
            }
        } else if (page.startsWith("/account")) {
            showContentFragment("/");
        }
        else {
            // Every other page, for example "/movies", is opened directly as a content path.
            showContentFragment(page);
        }
    }

    /**
     * Fetches the content by id. The first element of a non-empty response is passed to onView,
     * which may open a favourites screen, start playback, show more info or open the item's
     * content page. A null response, an empty response or an error opens the root page instead.
     */
    private void tryHandleDetailDeepLink(String contentId) {
        showProgressIndicator();
        horizonApp.getHttpClient().getContent(contentId, new Response.Listener<BaseItemModel[]>()
        {
            @Override
            public void onResponse(BaseItemModel[] response)
            {
                if (response != null && response.length >= 1) {
                    onView(response[0]);
                    hideProgressIndicator();
                }
                else {
                    showContentFragment("/");
                }
            }
        }, new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(HorizonHttpError error)
            {
                showContentFragment("/");
            }
        });
    }

    /**
     * Works the same way as the detail fetch, but sends the first result to the public
     * single-argument onPlay. That means a deep-linked play is never treated as a
     * continue-watching item, so a resumable position still asks the user.
     */
    private void tryHandlePlayDeepLink(String contentId, String locationId) {
        showProgressIndicator();
        horizonApp.getHttpClient().getContent(contentId, new Response.Listener<BaseItemModel[]>()
        {
            @Override
            public void onResponse(BaseItemModel[] response)
            {
                if (response != null && response.length >= 1) {
                    onPlay(response[0]);
                    hideProgressIndicator();
                }
                else {
                    showContentFragment("/");
                }
            }
        }, new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(HorizonHttpError error)
            {
                showContentFragment("/");
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The header listens for side-menu toggles only while the activity is resumed. onResume
        // adds it back.
        NavigationManager.removeSideMenuToggleListener(navigationHeader);

        if (_dialog != null) {
            // The dialog reference is dropped on pause, so the one-dialog-at-a-time checks after
            // resume no longer see it.
            _dialog = null;
        }

        try {
            // System.gc is only a request to the runtime. Any exception is swallowed so onPause
            // always completes.
            System.gc();
        } catch (Exception e) {
            // swallow
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // While a book is still waiting to open after its download, the progress indicator is
        // shown again on each resume.
        if (BookManager.getInstance().openBookAfterDownload) {
            showProgressIndicator();
        }

        NavigationManager.addSideMenuToggleListener(navigationHeader);

        try {
            // Initialisation runs on every resume. A failure is logged and does not stop the rest
            // of onResume.
            CsgManager.getInstance(horizonApp.getApplicationContext()).initializeCsg();
        } catch (final Exception e) {
            Log.e(TAG, "onResume error", e);
        }

        if (ConnectionManager.isOnline()) {

            // A pending deep link is applied only while online. Offline, it stays pending until
            // onOnline or a later online resume picks it up.
            if (horizonApp.doDeepLink) {
                doDeepLinking(horizonApp.deepLinkData);
                horizonApp.doDeepLink = false;
            }

            // On an online resume, an active profile that lacks "welcome_profile" gets it set and
            // saved. After that the check passes and no further update is sent.
            if (_authManager.getActiveProfile() != null && !_authManager.getActiveProfile().getOnboardingCompletedFlag("welcome_profile")) {
                setOnboardingCompletedFlag("welcome_profile");
            }
        } else if ( ConnectionManager.getConnectionState() == ConnectionManager.ConnectionState.OFFLINE_MANUAL ) {
            showDownloads();
            onOffline();
            hideProgressIndicator();
        }

        // Runs with false, so the server response is applied straight away and listeners see any
        // change.
        refreshMessageCount(false);
    }

    /**
     * Fetches the unread count for the active profile. With true, the first response is ignored
     * and the same request is repeated 5000 ms later with false. When applied: old 3 and new 2
     * notifies listeners with 2; old 2 and new 2 notifies nobody; a null response sets 0 and
     * always notifies. Without an active profile, nothing is requested.
     */
    public void refreshMessageCount(final boolean ignoreMosaicCachedResponse) {
        if (_authManager.getActiveProfile() == null) return;

        horizonApp.getHttpClient().getUnreadMessagesCount(_authManager.getActiveProfile().getId(), new Response.Listener<InboxResponseModel>() {
            @Override
            public void onResponse(InboxResponseModel response) {
                // A response that arrives while another activity is current is dropped, including
                // the scheduling of the delayed second read.
                if(!(HorizonApp.getCurrentActivity() instanceof MainActivityBase))
                    return;

                if (ignoreMosaicCachedResponse) {
                    // new Handler binds to the thread that runs this callback, which therefore
                    // needs a Looper for the delayed re-read to run.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivityBase.this.refreshMessageCount(false);
                        }
                    }, 5000);
                }
                else {
                    boolean didUpdate = false;
                    if (response != null) {
                        int newCount = response.getUnreadCount();
                        Log.d(TAG, "refreshMessageCount: old - " + Integer.toString(_unreadMessageCount) + ", new - " + Integer.toString(newCount));

                        didUpdate = _unreadMessageCount != newCount;
                        _unreadMessageCount = newCount;
                    }
                    else {
                        didUpdate = true;
                        _unreadMessageCount = 0;
                    }

                    if (didUpdate) {
                        for (IOnMessageCountRefreshListener listener : _unreadMessageCountListeners) {
                            listener.onMessageCountRefresh(_unreadMessageCount);
                        }
                    }
                }
            }
        }, new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(HorizonHttpError error) {
                // On error, only a log entry is written. The stored count and the listeners stay
                // unchanged.
                Log.d("Error", "Could not get messages for selected profile");
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        Appirater.clearContext();

        if (_messagesStateListener != null) {
            // Unregistering here stops MessagesFragment's static listener set from calling
            // refreshMessageCount on this destroyed activity.
            MessagesFragment.removeMessageStateChangedListener(_messagesStateListener);
            _messagesStateListener = null;
        }

        if (_signPostContainer != null) {
            _signPostContainer = null;
        }

        // After this, getInstance returns null and the static keyboard helpers return without
        // acting.
        ourInstance = null;

        try {
            System.gc();
        } catch (Exception e) {
            // swallow
        }
    }

    public void hideSideMenu(boolean isSelectingMenuItem)
    {
        // The flag is passed as DrawerLayout's animate argument: true slides the drawer shut,
        // false closes it at once, as onOffline does.
        _drawerLayout.closeDrawer(GravityCompat.START, isSelectingMenuItem);
    }

    public void showSideMenu(boolean isSelectingMenuItem)
    {
        _drawerLayout.openDrawer(GravityCompat.START, isSelectingMenuItem);
    }

    public void scrollSideMenuToBottom()
    {
        // The scroll happens 300 ms later on the scroll view's queue, moving focus to the bottom
        // of the menu's scroll view.
        sideMenu.getScrollView().postDelayed(new Runnable() {
            @Override
            public void run() {
                sideMenu.getScrollView().fullScroll(View.FOCUS_DOWN);
            }
        }, 300);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset)
    {
        // Slide callbacks fire many times per open, so the flag limits the menu state update and
        // count refresh to the first slide. onDrawerClosed sets the flag again for the next open.
        if (_drawerNeedsUpdate) {
            sideMenu.setSideMenuState();
            _drawerNeedsUpdate = false;

            // Check messages when drawer opens.
            refreshMessageCount(false);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView)
    {
        _drawerNeedsUpdate = true;
    }

    @Override
    public void onDrawerStateChanged(int newState)
    {
    }

    @Override
    public void onDrawerOpened(View drawerView)
    {
    }

    public void showRegisteredDevices() {

        // Each show method builds a fresh fragment and pushes it through showFragment, so repeated
        // calls stack more entries on the back stack.
        showFragment(new RegisteredDevicesFragment(), "registeredDevices" + utilityLabel);
    }

    public void showDeviceSettings()
    {
        showFragment(new DeviceSettingsFragment(), "deviceSettings" + utilityLabel);
    }

    public AvatarSelectFragment showAvatarSelect(AvatarSelectFragment.SelectedAvatarListener listener)
    {
        AvatarSelectFragment frag = new AvatarSelectFragment();
        // The listener is attached before the fragment is shown. The fragment is returned so the
        // caller can keep a reference to it.
        frag.addSelectedAvatarListener(listener);
        showFragment(frag, "avatarSelect");

        return frag;
    }

    @Override
    public PasscodeFragment showPasscode(ProfileModel profile, boolean isAuthentication, PasscodeFragment.PasscodeListener listener)
    {
        PasscodeFragment frag = new PasscodeFragment();
        // The fragment is initialised before it goes into the front container, above the normal
        // screens.
        frag.init(profile, isAuthentication, listener);

        // This path uses commit, not commitAllowingStateLoss, so it must run before the activity
        // saves its state or the fragment manager throws IllegalStateException.
        showFragmentAtFront(frag, "passcode");

        return frag;
    }

    @Override
    public void showDownloads()
    {
        // The downloads overview gets no module action handler here, unlike content, favourites
        // and search.
        showFragment(new DownloadOverviewFragment(), "downloads");
    }

    public ContentPageFragment showContentFragment(String contentPath) {
        // Convenience overload that tags the page source as CTOPageIdSource.Unknown.
        return showContentFragment(contentPath, CTOPageIdSource.Unknown);
    }

    public ContentPageFragment showContentFragment(final String contentPath, CTOPageIdSource pidSource)
    {
        // The progress indicator is shown before the page is created. Hiding it is left to the
        // code that finishes loading.
        showProgressIndicator();

        final ContentPageFragment frag = new ContentPageFragment();

        // handles requests for download, and show detail, etc.
        frag.setContentPath(contentPath);
        // Taps inside the page come back to this activity's onView, onPlay, onDownload and similar
        // methods.
        frag.setModuleActionHandler(this);

        frag.setPIDS(pidSource);

        // The content path doubles as the fragment and back-stack tag, so "/" and "/mobile-games"
        // are distinct entries.
        showFragment(frag, contentPath);
        return frag;
    }

    public void showFavourites()
    {
        FavouritesOverviewFragment frag = new FavouritesOverviewFragment();
        frag.setModuleActionHandler(this);
        showFragment(frag, "favourites");
    }

    public void showFavouritesSongsFragment(BaseItemModel item)
    {
        // Builds the favourited songs for one album. The favouritedContent of every favourites
        // entry whose item id equals the album's id is added in order, so repeated matches are
        // concatenated. Nothing opens when the overall favourites list is empty. When no entry
        // matches, the screen still opens with an empty list.
        if (FavouritesOverviewFragment.getFavouriteItems().size() > 0) {
            ArrayList<BaseItemModel> matchedItems = new ArrayList<BaseItemModel>();

            for (FavouritesItemModel favItem : FavouritesOverviewFragment.getFavouriteItems()) {

                if (favItem.itemModel.getId().equals(item.getId())) {
                    if (favItem.favouritedContent.size() > 0) {
                        for (int i = 0; i < favItem.favouritedContent.size(); i++) {
                            matchedItems.add(favItem.favouritedContent.get(i));
                        }
                    }
                }
            }
            FavouritesSongsFragment frag = new FavouritesSongsFragment();
            frag.setAlbum(item, matchedItems);
            frag.setActionHandler(this);
            showFragment(frag, "songsFragment");
        }
    }

    public void showFavouritesEpisodesFragment(BaseItemModel item)
    {
        // Works the same way as the songs lookup, but for episodes of one show. Only items in
        // entries whose id matches the show's id are collected.
        if (FavouritesOverviewFragment.getFavouriteItems().size() > 0) {
            ArrayList<BaseItemModel> matchedItems = new ArrayList<BaseItemModel>();

            for (FavouritesItemModel favItem : FavouritesOverviewFragment.getFavouriteItems()) {

                if (favItem.itemModel.getId().equals(item.getId())) {
                    if (favItem.favouritedContent.size() > 0) {
                        for (int i = 0; i < favItem.favouritedContent.size(); i++) {
                            matchedItems.add(favItem.favouritedContent.get(i));
                        }
                    }
                }
            }

            FavouritesEpisodesFragment frag = new FavouritesEpisodesFragment();
            frag.setShow(item, matchedItems);
            frag.setActionHandler(this);
            showFragment(frag, "episodesFragment");


        }
    }

    public void showCreateProfile()
    {

        showFragment(new ProfileCreateFragment(), "profileCreate" + utilityLabel);
        // The profile-create page is tracked after the fragment transaction is queued.
        _analyticsManager.trackProfileCreatePage();
    }

    public void showParentalControls(ProfileModel profile)
    {
        // Parental profile selection is tracked before the fragment is created and shown for the
        // given profile.
        _analyticsManager.trackParentalProfileSelect();
        ParentalControlsFragment frag = new ParentalControlsFragment();
        frag.setProfile(profile);
        showFragment(frag, "parentalControls" + utilityLabel);
    }

    public void showEditProfile()
    {
        EditProfileFragment fragment = new EditProfileFragment();
        // The side menu is registered for profile updates so that edits made in this screen reach
        // it.
        fragment.addSelectedProfileUpdatedListener(sideMenu);
        showFragment(fragment, "editProfileFragment" + utilityLabel);
        _analyticsManager.trackProfileEditPage();
    }

    public void showParentalControlsSelectionFragment() {
        showFragment(new ParentalControlsSelectionFragment(), "parentalControlsSelection" + utilityLabel);
    }

    public void showSettings()
    {
        showFragment(new SettingsFragment(), "settings" + utilityLabel);
    }

    public void showInbox()
    {
        showFragment(new MessagesFragment(), "messages" + utilityLabel);
    }

    public void hideSignPosts() {
        // The overlay is hidden only if it exists and is visible. GONE also removes it from
        // layout.
        if (_signPostContainer != null && _signPostContainer.getVisibility() == View.VISIBLE) {
            _signPostContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Back handling in order: hide sign posts, let the current fragment consume the event, and
     * offer to exit when offline outside downloads or the membership card. Otherwise, cancel
     * pending book work, then either confirm a return to profile select or pop the back stack.
     */
    @Override
    public void onBackPressed()
    {
        Log.d(TAG, "onBackPressed");

        _analyticsManager.trackBackPressed();

        hideSignPosts();

        // When the current fragment returns true, it has handled back itself and nothing else
        // runs.
        if (NavigationManager.getCurrentFragment() != null && NavigationManager.getCurrentFragment().handleBackPressed()) {
            return;
        }

        /**
         * If we are offline and not viewing downloads or the membership card,
         * give the option to close the app.
         */
        if( !ConnectionManager.isOnline() &&
                !(NavigationManager.getCurrentFragment() instanceof DownloadFragmentShow) &&
                !(NavigationManager.getCurrentFragment() instanceof DownloadFragmentAlbum) &&
                !(NavigationManager.getCurrentFragment() instanceof MembershipCardFragment)){
            // Confirming finishes the activity. Cancel has no listener and just closes the dialog.
            new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault))

                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(MessageHelper.getLocalizedString(getString(R.string.genericExit)))
                    .setMessage(MessageHelper.getLocalizedString(getString(R.string.leaveApplication)))
                    .setPositiveButton(MessageHelper.getLocalizedString(getString(R.string.genericOk)), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finish();
                            _kill = true;
                        }

                    })
                    .setNegativeButton(MessageHelper.getLocalizedString(getString(R.string.genericCancel)), null)
                    .show();

        } else {

            // Any pending book download or open is cancelled first, and that consumes this back
            // press.
            if( handleBackPressedBooks()) return;

            /**
             * If this is the last fragment in the backstack, ask the user
             * whether to return to profile select.
             */
            if (NavigationManager.getFragmentStackCount() == 1) {
                confirmShowProfileSelect();
            }
            else {
                // pass the event to the system back if there is stuff in the backstack
                super.onBackPressed();
            }

            /**
             * If there is at most one fragment after trying to go back then hide the title.
             */
            if( NavigationManager.getFragmentStackCount() <= 1) {
                hideTitle();
            }
        }
    }

    /**
     * Checks three book states in priority order and returns true as soon as one is cancelled. The
     * first is a language download in progress, whose task is cancelled. The second is an open in
     * progress, which is flagged to stop. The third is a book waiting to open after its download,
     * which is simply no longer opened.
     */
    private boolean handleBackPressedBooks() {
        /**
         * Allow for cancelling the loading books.
         */
        if( BookManager.getInstance().bookLangDownloadInProgress ) {
            BookManager.getInstance().bookLangDownloadInProgress = false;
            BookManager.getInstance().openBookAfterDownload = false;
            // Clears both flags before cancelling, so the reader is not opened if the task is
            // already finishing.
            BookManager.getInstance().mDownloadLangBookTask.cancel( true );
            hideProgressIndicator();
            return true;
        }

        /**
         * Allow cancelling a book that is being opened.
         */
        if( BookManager.getInstance().bookOpenInProgress ) {
            BookManager.getInstance().openBookAfterDownload = false;
            BookManager.getInstance().stopOpenBook = true;
            BookManager.getInstance().bookOpenInProgress = false;
            hideProgressIndicator();
            return true;
        }

        /**
         * Allow for stopping of download opening books.
         */
        if( BookManager.getInstance().openBookAfterDownload ) {
            BookManager.getInstance().openBookAfterDownload = false;
            hideProgressIndicator();
            return true;
        }

        return false;
    }

    /**
     * Asks whether to download over mobile data, posting to the content view so the dialog is
     * built on the UI thread. If a dialog is already showing, nothing happens and neither callback
     * runs. The analytics cancel event is tracked as soon as this dialog appears, whatever the
     * user chooses.
     */
    private void showMobileDataDownloadMessage( final BaseItemModel item, final Runnable onContinue, final Runnable onCancel ) {

        _contentView.post(new Runnable()
        {
            public void run()
            {
                if (_dialog != null && _dialog.isShowing()) {
                    return;
                }

                _dialog = new AlertDialog.Builder(new ContextThemeWrapper(MainActivityBase.this, android.R.style.Theme_DeviceDefault))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(MessageHelper.getLocalizedString(getString(R.string.mobileDataPromptTitle))).setMessage(MessageHelper.getLocalizedString(getString(R.string.mobileDataPromptMessage)))
                        .setPositiveButton(MessageHelper.getLocalizedString(getString(R.string.mobileDataPromptPositive)), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if( onContinue != null ) {
                                    onContinue.run();
                                }
                            }
                        })
                        .setNegativeButton(MessageHelper.getLocalizedString(getString(R.string.mobileDataPromptNegative)), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                if( onCancel != null ) {
                                    onCancel.run();
                                }
                            }
                        })
                        .show();

                if (item != null) {
                    horizonApp.getAnalyticsManager().trackCancelUserFlowDownloadItem(item);
                }
            }
        }
        );
    }

     /**
      * Information-only variant for the Wi-Fi-only setting: the dialog has just an OK button. The
      * cancel event is tracked before the dialog is built, and both steps are skipped when another
      * dialog is showing.
      */
     private void showMobileDataDownloadMessage( final BaseItemModel item ) {

        _contentView.post(new Runnable()
                          {
                              public void run()
                              {
                                  if (_dialog != null && _dialog.isShowing()) {
                                      return;
                                  }

                                  if (item != null) {
                                      horizonApp.getAnalyticsManager().trackCancelUserFlowDownloadItem(item);
                                  }

                                  _dialog = new AlertDialog.Builder(new ContextThemeWrapper(MainActivityBase.this, android.R.style.Theme_DeviceDefault))
                                          .setIcon(android.R.drawable.ic_dialog_alert)
                                          .setTitle(MessageHelper.getLocalizedTitleString("wifi_only_playback_status")).setMessage(MessageHelper.getLocalizedString("wifi_only_playback_status"))
                                          .setPositiveButton(R.string.ok, null)
                                          .show();
                              }
                          }
        );
    }

    /**
     * Shows one dialog at a time: a call made while _dialog is visible is dropped, not queued. The
     * positive button only dismisses.
     */
    public void showDialog(final String title, final String message, final int icon) {
        Log.d(TAG, "showDialog " + title + " " + message);
        if (_dialog != null && _dialog.isShowing()) {
            return;
        }

        _dialog = new AlertDialog.Builder(MainActivityBase.this, android.R.style.Theme_Material_Dialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .setIcon(icon)
                .show();
    }

    /**
     * The failed download is deleted and its stored info removed before the dialog check. The
     * cleanup therefore happens even when the error dialog is suppressed because another one is
     * showing.
     */
    public void showNotEnoughSpaceError(DownloadStatusBroadcastMessage message, DownloadedInfo downloadInfo, BaseItemModel downloadItem) {
        _downloadManager.sendDownloadAction(Enums.DownloadAction.DELETE, downloadInfo);
        _downloadManager.removeDownloadedInfo(message.getProductExternalId());

        //dont show if already showing dialog
        if (_dialog != null && _dialog.isShowing()) {
            return;
        }

        String storageExcededTitle = MessageHelper.getLocalizedTitleString("download_storage_limit_sub");
        String storageExcededMessage = MessageHelper.getLocalizedString("download_storage_limit_sub");

        if (downloadItem != null) {
            horizonApp.getAnalyticsManager().trackCancelUserFlowDownloadItem(downloadItem);
        }
        showErrorDialog(storageExcededTitle, storageExcededMessage);
    }

    /**
     * Closes the menu without animation, stops the inactivity timer, hides sign posts and locks
     * the drawer shut. onOnline reverses the lock and the timer.
     */
    @Override
    public void onOffline()
    {
        hideSideMenu(false);

        // stop the inactivity timer while offline
        InteractionManager.getInstance().stopActivityTimer();
        hideSignPosts();
        _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Acts only when this activity is the current one. Without an active profile, and when not in
     * downloads or a player, the user is sent back to auth. Otherwise the drawer is unlocked. An
     * empty back stack gets the pending deep link or the home page. A non-empty stack refreshes
     * the current content page. The inactivity timer restarts in both cases.
     */
    @Override
    public void onOnline()
    {
        if(HorizonApp.getCurrentActivity() != this){
            return;
        }

        if (_authManager.getActiveProfile() == null && !isInDownloads() && !isInPlayers()) {
            returnToAuthActivity(false, false);
            return;
        }

        _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        if (NavigationManager.getFragmentStackCount() == 0) {
            if (horizonApp.doDeepLink) {
                doDeepLinking(horizonApp.deepLinkData);
                horizonApp.doDeepLink = false;
            }
            else {
                showContentFragment("/");
            }
        }
        else {
            tryRefresh();
        }
        InteractionManager.getInstance().resetActivityTimer();
    }

    public static void showSoftKeyboard()
    {
        if (getInstance() == null)
        {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getInstance().getSystemService(getInstance().INPUT_METHOD_SERVICE);
        // toggleSoftInput toggles visibility, so calling this while the keyboard is already shown
        // can hide it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void hideSoftKeyboard(View view)
    {
        if (getInstance() == null)
        {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getInstance().getSystemService(getInstance().INPUT_METHOD_SERVICE);
        // The view's window token identifies which window's keyboard to hide.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void confirmShowProfileSelect() {
        new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(MessageHelper.getLocalizedString(getString(R.string.genericExit)))
                .setMessage(MessageHelper.getLocalizedString(getString(R.string.returnToProfileSelect)))
                .setPositiveButton(MessageHelper.getLocalizedString(getString(R.string.genericOk)), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Confirming clears the active profile and the back stack before handing
                        // over to the auth screen.
                        returnToAuthActivity(false, false);
                    }

                })
                .setNegativeButton(MessageHelper.getLocalizedString(getString(R.string.genericCancel)), null)
                .show();
    }

    /**
     * Order matters: the profile and the back stack are cleared while this activity still owns
     * them, then the splash screen opens and this activity finishes.
     */
    public void returnToSplashScreen() {
        _authManager.clearActiveProfile();
        clearFragmentBackstack();
        NavigationHelperBase.navigateToSplashActivity(this);
        finish();
        _kill = false;
    }

    @Override
    public void returnToAuthActivity(boolean returnToDownloads, boolean navigateToUnplayed)
    {
        // When returning to downloads, the active profile and the back stack are kept. Every other
        // return clears both first.
        if (returnToDownloads) {
            super.returnToAuthActivity(returnToDownloads, navigateToUnplayed);
        } else {
            _authManager.clearActiveProfile();
            clearFragmentBackstack();
            super.returnToAuthActivity(returnToDownloads, navigateToUnplayed);
            _kill = false;
        }
    }

    public void showMembershipCard()
    {
        // Skips the transaction when the card is already on top, so pressing it again neither
        // stacks a copy nor tracks twice.
        if (NavigationManager.getCurrentFragment() instanceof MembershipCardFragment) {
            return;
        }

        showFragment(new MembershipCardFragment(), "membershipCard");
        trackMembershipCard();
    }

    private void trackMembershipCard()
    {
        // Tracks the membership card view with the member id stored in preferences.
        _analyticsManager.trackMembershipCard(horizonApp.getPreferences().getMemberId());
    }

    public void showSearchFrag()
    {
        // Only one search screen is pushed at a time. A call while search is already on top does
        // nothing.
        if (!(NavigationManager.getCurrentFragment() instanceof SearchFragment)) {
            SearchFragment frag = new SearchFragment();
            frag.setModuleActionHandler(this);
            showFragment(frag, "search");
        }
    }

    public void search(String query)
    {
        // The query is forwarded only while search is the current fragment. Otherwise it is
        // dropped.
        if (NavigationManager.getCurrentFragment() instanceof SearchFragment) {
            ((SearchFragment) NavigationManager.getCurrentFragment()).doSearch(query);
        }
    }

    public void removeSearchFragment()
    {
        if (NavigationManager.getCurrentFragment() instanceof SearchFragment) {
            // Pops the top back-stack entry, which is the search screen because of the check
            // above. The pop is asynchronous.
            getSupportFragmentManager().popBackStack();
        }
    }

    public void hideSearch()
    {
        navigationHeader.hideSearchBar(true);
    }

    /**
     * Replaces whatever is in the main container. The tag is also the back-stack name, and a null
     * tag skips the back stack, so back cannot return to that screen. commitAllowingStateLoss lets
     * this run after state is saved, for example from network callbacks, at the cost of losing the
     * transaction on restore.
     */
    private void showFragment(BaseFragment fragment, String tag)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.fragmentContainer, fragment, tag);

        if (tag != null) {
            transaction.addToBackStack(tag);
        }

        transaction.commitAllowingStateLoss();
    }

    //Used specifically for Passcode.
    private void showFragmentAtFront(BaseFragment fragment, String tag) {
       // Passcode screens go into the separate front container with a fade, so they sit above the
       // main fragment container.
       FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.frontFragmentContainer, fragment, tag);

        if (tag != null) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    public void clearFragmentBackstack()
    {
        try {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, synchronously. Any
            // failure is logged and the title is still hidden.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            Log.e(TAG, "Failed to clear back stack", e);
        }
        hideTitle();
    }

    public void hideTitle()
    {

        // The header can be null before onCreate has bound it, so the title calls below do nothing
        // in that case.
        if (navigationHeader == null) {
            return;
        }
        navigationHeader.hideTitle();
    }

    public void showSearchTitle(String title)
    {
        if (navigationHeader == null) {
            return;
        }

        navigationHeader.showTitle(title);
    }

    public ProfileModel getSelectedProfile()
    {
        return _authManager.getActiveProfile();
    }

    public WebviewFragment showWebview(String url, String title)
    {
        Log.d(TAG, "showWebview: " + url);
        // The URL plus the utility suffix becomes the tag, so each distinct page gets its own
        // back-stack entry.
        final WebviewFragment frag = new WebviewFragment();
        frag.setUrl(url, title);
        showFragment(frag, url + utilityLabel);

        return frag;
    }

    @Override
    public String getActivityName() {
        return TAG;
    }

    @Override
    public void onConnectionChanged(ConnectionManager.ConnectionState connectionState)
    {
    }

    @Override
    public void onPlay(BaseItemModel model, int moduleRow, BaseModuleModel module, boolean isContinueWatchingItem)
    {
        // Tracks the row and module the item came from, then passes the continue-watching flag on
        // to the shared play logic.
        CTOManager.getInstance().trackContentNavEvent(model, moduleRow, module);
        onPlay(model, isContinueWatchingItem);
    }

    @Override
    public void onPlay(BaseItemModel model)
    {
        // A null model is ignored. Items played this way are never treated as continue-watching.
        if (model == null) return;

        onPlay(model, false);
    }

    /**
     * Under the Wi-Fi-only setting without Wi-Fi, only an information dialog appears. Books open
     * when a completed download exists. If a download exists but is incomplete, only the progress
     * indicator is hidden. If there is no download, the book is flagged to open after download and
     * the download starts. Episodes fetch a resume position from the server, and every other type
     * uses the position stored on the model.
     */
    private void onPlay(BaseItemModel model, boolean isContinueWatchingItem)
    {
        if( ConnectionManager.canStreamOnlyOnWifi() && !ConnectionManager.isOnWifi(this))
        {
            showMobileDataDownloadMessage(model);
        }
        else {
            if (model.getModuleContentType() == ModuleContentType.Book) {
                // The flag is reset before each book open, whichever of the three branches runs
                // next.
                BookManager.getInstance().langBookDownloaded = false;
                if (_downloadManager.checkIfDownloadExists(model.getId())) {
                    if (_downloadManager.getDownloadedInfo(model.getId()).DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadComplete) {
                        BookManager.getInstance().openBookReader(model);
                    } else {
                        hideProgressIndicator();
                    }
                } else {
                    BookManager.getInstance().openBookAfterDownload = true;
                    showProgressIndicator();
                    onDownload(model);
                }

                // These three book analytics calls run in all three book cases, including the one
                // that only hides progress.
                _analyticsManager.logData("opening a book");
                _analyticsManager.trackBeginUserFlowPlayBook();
                _analyticsManager.trackReadStart(model);

            } else if (model instanceof EpisodeItemModel) {
                updatePositionAndPlay(model, isContinueWatchingItem);
            } else {
                playFromPosition(model, (int) model.getCurrentPosition(), isContinueWatchingItem);
            }
        }
    }

    /**
     * Without an active profile, playback starts from the beginning. Otherwise the server's most
     * recent position for this profile and item decides between resuming and starting over. A null
     * response ends the flow without opening the player. An error starts playback from the
     * beginning.
     */
    private void updatePositionAndPlay(final BaseItemModel model, final boolean isContinueWatchingItem) {
        if (_authManager.getActiveProfile() == null) {
            navigateToPlayerAndTrack(model, false);
            return;
        }

        horizonApp.getHttpClient().getRecentEventData(_authManager.getActiveProfile().getId(), model.getId(), new Response.Listener<EventResponseModel>() {
            @Override
            public void onResponse(EventResponseModel response) {
                if (response == null) return;

                Log.d(TAG, "Success queryRecentItemActivity response: " + response);
                int currentPosition = (int)response.getCurrentPosition();
                playFromPosition(model, currentPosition, isContinueWatchingItem);
            }
        }, new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(HorizonHttpError error) {
                Log.d(TAG, "Failed to receive RecentActivity Content, error: " + error);
                if (error != null && error.getError() != null) {
                    Log.e(TAG, "RecentActivity error", error.getError());
                }
                navigateToPlayerAndTrack(model, false);
            }
        });
    }

    /**
     * The position is written to the model first so the player can seek to it. A value above 30
     * counts as resumable: 31 resumes or prompts, while 30 or below starts from the beginning.
     * Continue-watching items skip the prompt and resume directly.
     */
    private void playFromPosition(BaseItemModel model, int currentPosition, boolean isContinueWatchingItem) {
        model.setCurrentPosition(currentPosition);

        if(currentPosition > 30) {
            // if from Continue Watching -> just go straight in with resume position
            // else ask the user whether to resume or start over
            if (isContinueWatchingItem) {
                navigateToPlayerAndTrack(model, true);
            } else {
                final ResumeModal modal = ResumeModal.newInstance();
                modal.setListener(new ResumeModal.ResumeListener() {
                    @Override
                    public void clickedResume() {
                        navigateToPlayerAndTrack(model, true);
                        horizonApp.getAnalyticsManager().trackContinueWatchingResume(model);
                    }

                    @Override
                    public void clickedStartOver() {
                        navigateToPlayerAndTrack(model, false);
                        horizonApp.getAnalyticsManager().trackContinueWatchingStartOver(model);
                    }
                });
                modal.show();
            }
        }
        else {
            navigateToPlayerAndTrack(model, false);
        }
    }

    /**
     * Tracks the play start right after the player navigation is requested. Both the resume path
     * and the start-over path pass through here.
     */
    protected void navigateToPlayerAndTrack(BaseItemModel model, boolean seekFromPosition) {
        navigateToPlayer(model, seekFromPosition);
        _analyticsManager.trackPlayStart(model);
    }

    @Override
    public void onFavourite(BaseItemModel model)
    {
        // The same call adds or removes the favourite, depending on the item's current state,
        // keyed only by id.
        _authManager.toggleFavorite(model.getId());
    }

    /**
     * Three branches. First, the Wi-Fi-only setting without Wi-Fi shows an information dialog and
     * marks the download deleted. Second, off Wi-Fi before the mobile-data prompt has ever been
     * accepted, the user is asked. Continue saves acceptance and calls onDownload again, which
     * then passes the second check, while cancel marks the download deleted. Third, in every other
     * case, the download starts.
     */
    @Override
    public void onDownload(final BaseItemModel item)
    {

        if( ConnectionManager.canStreamOnlyOnWifi() && !ConnectionManager.isOnWifi(this)) {
            showMobileDataDownloadMessage(item);
            _downloadManager.fakeDownloadDeleted(item);
        } else if (!ConnectionManager.isOnWifi(this) && !horizonApp.getPreferences().hasContinuedMobileDataDownloadPrompt()) {

            showMobileDataDownloadMessage(item,  new Runnable() {
                @Override
                public void run() {
                    horizonApp.getPreferences().setHasContinuedMobileDataDownloadPrompt(true);
                    horizonApp.setCsgDownloadSettings();
                    // redownload
                    onDownload(item);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // delete
                    _downloadManager.fakeDownloadDeleted(item);
                }
            });
        }
        else {

            // A static queue flag, set on every download. It is true only when off Wi-Fi and the
            // app allows downloading over data. On Wi-Fi it is always false.
            if ( !ConnectionManager.isOnWifi(this) && horizonApp.getCanDownloadOverData())
            {
                DownloadQueueManager.mUseCellularData = true;
            }
            else
            {
                DownloadQueueManager.mUseCellularData = false;
            }

            if (item.getModuleContentType() == ModuleContentType.Book) {
                if (BookManager.getInstance().openBookAfterDownload) {
                    // If a book is to open as soon as it downloads, other downloads are paused
                    // before the DRM request.
                    _downloadManager.pauseAllDownloads(item);
                }
                // This will also download the book for us, once we have
                // requested the DRM key.
                BookManager.getInstance().getDrmAndDownload(item);
            } else {
                hideProgressIndicator();
                _downloadManager.tryStartDownload(item);
                // Non-book downloads also cache the parent lookup content so that artwork and
                // details work offline.
                tryCacheContent(item);
            }

            Log.d(TAG, "start item download " + item.getModuleContentType().getName());
        }

    }

    @Override
    public void onMoreInfo(BaseItemModel model)
    {
        // A null item is ignored. Otherwise the modal opens and the card view is tracked with
        // true.
        if (model == null) {
            return;
        }

        MoreInfoModal.newInstance(model).show();
        _analyticsManager.trackMoreInfoCard(model, true);
    }

    @Override
    public void onView(BaseItemModel model)
    {
        // Used when no row or module context exists, so row 0 and a null module are tracked.
        onView(model, 0, null);
    }

    /**
     * Routing order: favourite-parent tiles for shows and albums open their favourites
     * sub-screens; search clicks are tracked; the slider action is tracked; supporting characters
     * show more info; episodes and videos play; "livetv" items start a channel; and anything with
     * a content path opens that page. An item matching none of these does nothing after tracking.
     */
    @Override
    public void onView(BaseItemModel model, int moduleRow, BaseModuleModel module)
    {
        if (model == null) {
            return;
        }

        if (module != null) {
            // Only shows and albums in a "favoriteParent" tile get the favourites sub-screens.
            // Other item types there fall through to the normal routing.
            if(module.getTileType() != null && module.getTileType().equals("favoriteParent")){
                if(model instanceof ShowItemModel){
                    showFavouritesEpisodesFragment(model);
                    return;
                }else if(model instanceof AlbumItemModel) {
                    showFavouritesSongsFragment(model);
                    return;
                }
            }
        }

        // search analytics
        if (NavigationManager.getCurrentFragment() instanceof SearchFragment) {
            SearchFragment f = (SearchFragment) NavigationManager.getCurrentFragment();
            if (f != null)
            {
                String searchString = f.getQuery();
                int searchResults = f.getSearchResults();
                _analyticsManager.trackSearchResultsClick(model, searchString, searchResults, moduleRow);
                // Marks the search screen so it knows a result was clicked.
                f.setSearchResultClicked(true);
            }
        }

        _analyticsManager.trackSliderItemAction(model, moduleRow, module);

        if (model instanceof CharacterItemModel && ((CharacterItemModel) model).isSupporting()) {
            onMoreInfo((CharacterItemModel) model);
        }
        else if (model.getModuleContentType() == ModuleContentType.Episode ||
                model.getModuleContentType() == ModuleContentType.Video) {
            onPlay(model);
        }
        else if ( model.getAction() != null && model.getAction().equals("livetv")) {

            // An item whose action is "livetv" must be a HeroItemModel, or this cast throws
            // ClassCastException.
            String channelId = ((HeroItemModel)model).getContent().getChannelId();
            ArrayList <ChannelModel> channelResponse = horizonApp.getChannels();
            if (channelResponse != null) {
                // Every channel whose id matches is chosen and started, because the loop does not
                // stop at the first match. A null channel list does nothing.
                for (ChannelModel channel : channelResponse) {
                    if (channel.getChannelId().equals(channelId)) {
                        horizonApp.setChosenChannel(channel);
                        onPlayLiveStream();
                    }
                }
            }
        }
        else if (!StringUtils.isEmpty(model.getContentPath())) {
            // The new page is titled from the item's name. An empty name hides the title instead.
            ContentPageFragment frag = showContentFragment(model.getContentPath());
            setContentName( model.getName(), frag );
        }
    }

    @Override
    public BaseItemModel getDetailItem() { return _detailItem; }

    @Override
    public void setDetailItem(BaseItemModel item)
    {
        // Stored for the detail page to read back through getDetailItem.
        _detailItem = item;
    }

    @Override
    public void setContentLayer(ContentLayerItemModel model) {
        // Keeps the layer the user came from, for getContentLayer to return later.
        _contentLayer = model;
    }

    @Override
    public ContentLayerItemModel getContentLayer() {
        return _contentLayer;
    }

    /**
     * Cache these content objects when they download, so that
     * they video and icons show up if you're offline.
     */
    private void tryCacheContent(BaseItemModel downloadItem) {
        // Episodes cache their show, songs cache their album, and albums cache themselves. Every
        // other type caches nothing.
        switch (downloadItem.getModuleContentType()) {
            case Episode:
                OfflineDataManager.downloadAndCacheLookupContent(((EpisodeItemModel) downloadItem).getShowId(), true);
                break;
            case Song:
                OfflineDataManager.downloadAndCacheLookupContent(((SongItemModel) downloadItem).getAlbumId(), true);
                break;
            case Album:
                OfflineDataManager.downloadAndCacheLookupContent(downloadItem.getId(), true);
                break;
            default:
                break;
        }
    }

    public void setContentName( String name, BaseFragment frag )
    {
        // A non-empty name is cleaned and sent with the fragment to page-changed listeners. An
        // empty or null name hides the title through the static instance.
        if ( !StringUtils.isEmpty(name) )
        {
            NavigationManager.invokePageChangedListeners(frag, StringUtils.cleanPageName( name ));
        }
        else
        {
            getInstance().hideTitle();
        }
    }

    @Override
    public void navigateToHelpPage() {
        try {
            // The help URL comes from the app config. The page view is tracked only if showWebview
            // returned, and any exception in either step is logged.
            showWebview(horizonApp.getConfig().getPages().getHelp(), MessageHelper.getLocalizedString(getString(R.string.help)));
            _analyticsManager.trackHelpPageNav();
        } catch (final Exception e) {
            Log.e(TAG, "navigateToHelpPage error", e);
        }
    }

    // Send the user back to the auth screen.
    @Override
    public void handleExpiredToken()
    {
        // An expired token clears the profile and back stack, just like confirming a return to
        // profile select.
        returnToAuthActivity(false, false);
    }


    @Override
    public void tryRefresh()
    {
        try {
            BaseFragment f = NavigationManager.getCurrentFragment();
            // Refreshes by calling onResume directly on the current content page. Other fragment
            // types are left alone, and errors are logged.
            if(f instanceof ContentPageFragment)
                NavigationManager.getCurrentFragment().onResume();
        } catch (final Exception e) {
            Log.e(TAG, "tryRefresh error", e);
        }
    }


    public void onPlayLiveStream() {
        if( ConnectionManager.canStreamOnlyOnWifi() && !ConnectionManager.isOnWifi(this)) {
            // Under the Wi-Fi-only setting without Wi-Fi, the information dialog appears with a
            // null item, so no cancel event is tracked.
            showMobileDataDownloadMessage(null);
        }
        else {
            navigateToLiveStreamPlayer();
        }
    }

    @Override
    protected void handleShakeEvent( final int numberOfShakes ) {
        // Every shake event pushes a new locale selector, whatever number of shakes is reported.
        showFragment(new LocaleSelectorFragment(), "localeSelector");
    }
}
