/*
 * A slide-in navigation drawer. The constructor inflates the binding, adds dynamic buttons from
 * the bundled menu_default.json asset, gives the fixed buttons icons and click handlers, and
 * subscribes to unread-message counts. A click marks its button active, closes the drawer through
 * MainActivity, navigates and logs analytics; setSideMenuState later recomputes the active button
 * from the current fragment. show and hide move the view along X and notify NavigationManager's
 * toggle listeners. The active profile, read on attach or pushed by the profile-updated callback,
 * fills the greeting and avatar and hides owner-only entries.
 */
package com.evtetec.disneylife.views.controls;

import android.animation.Animator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.databinding.SideMenuBinding;
import com.evtetec.disneylife.interfaces.IOnMessageCountRefreshListener;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.NavigationManager;
import com.evtetec.disneylife.managers.analytics.CTOPageIdSource;
import com.evtetec.disneylife.managers.analytics.OmniturePageNames;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.disneylife.views.activities.MainActivityBase;
import com.evtetec.disneylife.views.fragments.BaseFragment;
import com.evtetec.disneylife.views.fragments.ContentPageFragment;
import com.evtetec.disneylife.views.fragments.MembershipCardFragment;
import com.evtetec.disneylife.views.fragments.MessagesFragment;
import com.evtetec.disneylife.views.fragments.WebviewFragment;
import com.evtetec.disneylife.views.fragments.downloads.DownloadOverviewFragment;
import com.evtetec.disneylife.views.fragments.favourites.FavouritesOverviewFragment;
import com.evtetec.disneylife.views.fragments.profile.EditProfileFragment;
import com.evtetec.disneylife.views.fragments.settings.ParentalControlsSelectionFragment;
import com.evtetec.disneylife.views.fragments.settings.SettingsFragment;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.config.MenuModel;
import com.evtetec.horizonhttp.datamodel.profile.Avatar;
import com.evtetec.horizonhttp.datamodel.profile.ProfileModel;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class SideMenu extends FrameLayout implements EditProfileFragment.SelectedProfileUpdatedListener {

    private static final String TAG = SideMenu.class.getSimpleName();
    /**
     * These keys are turned into icon URLs by ImageAPIHelper.resizeIconUrlFromKey; messages uses
     * its key again each time setupMessages runs.
     */
    private static final String MESSAGES_ICON_KEY = "ic_messages_grey";
    private final String HOME_ICON_KEY = "ic_home_grey";
    private final String FAVOURITES_ICON_KEY = "ic_favorite_grey";
    private final String DOWNLOADS_ICON_KEY = "ic_download_grey";
    private final String MYPROFILE_ICON_KEY = "ic_profile_grey";
    private final String PARENTAL_CONTROLS_ICON_KEY = "ic_parental_grey";
    private final String SETTINGS_ICON_KEY = "ic_settings_grey";
    private final String HELP_ICON_KEY = "ic_help_grey";
    private final String PROFILE_EXIT_ICON_KEY = "ic_switchprof_white";
    private final String CARD_INFO_ICON_KEY = "ic_membership_white";


    private SideMenuBinding _binding;
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    /**
     * Holds the last count pushed by the MainActivityBase listener. It starts at 0, so the badge
     * stays hidden until the first refresh.
     */
    private int _unreadMessageCount;
    /**
     * Lets show() mark the home button active on the first opening only.
     */
    private boolean homeInitialized;
    private boolean _isFavouriteUserFlow = false;

    private HashMap<String, MenuModel> menu;
    /**
     * Cache of the parsed asset; once set, loadLocalMenuModal returns it without reading the file
     * again.
     */
    private MenuModel menuModel = null;
    /**
     * Buttons built from the menu asset. setSideMenuState searches them by URL. The list is only
     * created when the asset loads.
     */
    private ArrayList<SideMenuButton> sideMenuDynamicList;


    public SideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _binding = SideMenuBinding.inflate(inflater, this, true);

        // In the layout editor preview, everything that touches app singletons, assets or the
        // activity is skipped; only the inflated layout is drawn.
        if (!this.isInEditMode()) {
            setSideMenuBackgroundHeight();
            loadButtons();
            setLocalButtons();

            // The listener is registered once per SideMenu instance. Each push stores the count
            // and redraws the badge immediately.
            MainActivityBase.getInstance().addMessageCountRefreshListener(new IOnMessageCountRefreshListener() {
                @Override
                public void onMessageCountRefresh(int unreadMessageCount) {
                    Log.d(TAG, "onMessageCountRefresh: " + Integer.toString(unreadMessageCount));
                    _unreadMessageCount = unreadMessageCount;
                    setupMessages();
                }
            });
        }
    }

    private void setSideMenuBackgroundHeight () {
        // Adds the status bar height to the background's layout height. This is done in the
        // constructor, before the first layout pass reads the params.
        _binding.sideMenuBackground.getLayoutParams().height += horizonApp.getStatusBarHeight();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The active profile is read again on every attach, so re-attaching picks up a profile
        // switch.
        ProfileModel activeProfile = horizonApp.getAuthManager().getActiveProfile();
        loadProfileObjects(activeProfile);
    }

    /**
     * A null profile leaves the menu untouched. For a non-owner, card info, parental controls and
     * settings are set to GONE. No shown code makes them visible again, so they stay hidden for
     * the life of this instance.
     */
    public void loadProfileObjects(ProfileModel activeProfile) {
        if (activeProfile == null)
            return;

        loadAvatar(activeProfile);

        if (!activeProfile.isOwner()) {
            _binding.cardInfo.setVisibility(View.GONE);
            _binding.parentalControlsButton.setVisibility(View.GONE);
            _binding.settingsButton.setVisibility(View.GONE);
        }
    }

    private void loadAvatar(final ProfileModel profile) {
        // Posting defers the work to the view's UI-thread queue. The greeting is the localized
        // sideMenuHello format string with the display name inserted, and the avatar image is
        // resized for the Character content type before loading.
        this.post(new Runnable() {
            @Override
            public void run() {
                Avatar avatar = horizonApp.getAuthManager().getAvatarForId(profile.getAvatarId());
                _binding.profileDisplayName.setText(String.format(MessageHelper.getLocalizedString(getContext().getString(R.string.sideMenuHello)), profile.getDisplayName()));
                String avatarUrl = ImageAPIHelper.resizeImageUrlForType(avatar.getCharacterImageDisplay(), ModuleContentType.Character);
                _binding.profileAvatar.setImageUrl(avatarUrl, horizonApp.getImageLoader());
            }
        });
    }

    @Override
    public void onSelectedProfileUpdated(ProfileModel profile) {
        loadAvatar(profile);
    }

    //Marks the side menu item matching the current fragment as active
    public void setSideMenuState() {
        // All states are cleared first, so at most one entry ends up highlighted.
        setButtonsInactive(null);

        BaseFragment baseFragment = NavigationManager.getCurrentFragment();

        // Only ContentPageFragment has a path. Other fragments use "", so they reach the
        // fragment-type checks below unless some dynamic button's URL is itself empty.
        String path = baseFragment instanceof ContentPageFragment ?
                ((ContentPageFragment)baseFragment).getContentPath() : "";

        View current = null;
        // "/" is the same path the home button opens, so home content always highlights home.
        // Otherwise the first dynamic button whose URL equals the path exactly wins.
        if (path.equals("/")) {
            current = _binding.homeButton;
        }
        else {
            for (SideMenuButton button : sideMenuDynamicList) {
                if (button.getUrl() != null && button.getUrl().equals(path)) {
                    current = button;
                    break;
                }
            }
        }

        // When no path matched, the fragment type picks a fixed entry; a web view is treated as
        // Help. If nothing matches, current stays null and setActiveButton(null) leaves every
        // entry inactive.
        if (current == null) {
            if (baseFragment instanceof MembershipCardFragment) {
                current = _binding.cardInfo;
            } else if (baseFragment instanceof MessagesFragment) {
                current = _binding.messagesButton;
            } else if (baseFragment instanceof FavouritesOverviewFragment) {
                current = _binding.favouritesButton;
            } else if (baseFragment instanceof DownloadOverviewFragment) {
                current = _binding.downloadsButton;
            } else if (baseFragment instanceof EditProfileFragment) {
                current = _binding.myProfileButton;
            } else if (baseFragment instanceof ParentalControlsSelectionFragment) {
                current = _binding.parentalControlsButton;
            } else if (baseFragment instanceof SettingsFragment) {
                current = _binding.settingsButton;
            } else if (baseFragment instanceof WebviewFragment) {
                current = _binding.helpButton;
            }
        }

        setActiveButton(current);
        _binding.downloadCounter.setType(null);

        // The badge is redrawn because setButtonsInactive just reset the counter's state.
        setupMessages();
    }

    /**
     * The icon URL is set again on each call. The counter is shown only for a count above 0, so 0
     * or a negative count hides it.
     */
    public void setupMessages() {
        _binding.messagesButton.setIconURL(ImageAPIHelper.resizeIconUrlFromKey(MESSAGES_ICON_KEY));

        if (_unreadMessageCount > 0) {
            _binding.messageCounter.setVisibility(View.VISIBLE);
            _binding.messageCounter.setMessageCounterText(_unreadMessageCount);
        } else {
            _binding.messageCounter.setVisibility(View.GONE);
        }
    }

    /**
     * Names passed to trackMenuItem for analytics. Three are public for use outside this class;
     * the rest are used only by this menu's own handlers.
     */
    public static class MenuItem {
        public static final String LIVE_TV = "livetv";
        public static final String TV_SHOWS = "tv shows";
        public static final String FAVOURITES = "favourites";

        private static final String HOME = "home";
        private static final String MESSAGES = "messages";
        private static final String DOWNLOADS = "downloads";
        private static final String MY_PROFILE = "myprofile";
        private static final String PARENTAL_CONTROLS = "parentalcontrols";
        private static final String SETTINGS = "settings";
        private static final String HELP = "help";
        private static final String CHANGE_PROFILE = "changeprofile";
        private static final String MEMBERSHIP_CARD = "membershipcard";
    }

    /**
     * Asset items are inserted at sideMenuList child indices 1, 2, 3 and so on, keeping asset
     * order after whatever sits at index 0. On Amazon builds the item named "Apps" is skipped
     * without advancing i, so no gap appears: for items A, Apps, B, A goes to 1 and B to 2. If the
     * asset cannot be loaded, no buttons are added.
     */
    private void loadButtons() {
        MenuModel cms = loadLocalMenuModal();
        if (cms == null) return;

        sideMenuDynamicList = new ArrayList<>();

        MenuModel.MenuItem[] list = cms.getItems();
        int i = 1;
        // The item and button are final so the click listener can capture them.
        for (final MenuModel.MenuItem item : list) {
            if (horizonApp.getBuildConfigIsAmazon() && item.getName().equals("Apps"))
                continue;

            final SideMenuButton button = new SideMenuButton(getContext());
            button.setLabel(item.getName());
            button.setUrl(item.getURL());
            // Dynamic buttons start with the item's off icon; the active state handling lives in
            // SideMenuButton.
            String iconURL = ImageAPIHelper.resizeIconUrlFromKey(item.getIcons().getOffIcon().getKey());
            button.setIconURL(iconURL);
            _binding.sideMenuList.addView(button, i++);
            sideMenuDynamicList.add(button);

            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    processSideMenuButtonClick(item, button);
                }
            });
        }
    }

    /**
     * Reads the whole asset into a buffer sized from available(), decodes it as UTF-8 and parses
     * it with Gson into the cached model. Any exception is logged and yields null, and null is not
     * cached, so a later call tries the file again.
     */
    private MenuModel loadLocalMenuModal() {
        if (menuModel != null)
            return menuModel;

        try {
            InputStream inputStream = horizonApp.getAssets().open("menu_default.json");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            String json = new String(buffer, "UTF-8");
            menuModel = new Gson().fromJson(json, MenuModel.class);
            return menuModel;
        } catch (Exception ex) {
            Log.e(TAG, "loadLocal error", ex);
            return null;
        }
    }

    /**
     * Same construction as the loop body in loadButtons, but the caller supplies the child index
     * and the icon URL, and no index is advanced.
     */
    private void createSideMenuButton(int i, final MenuModel.MenuItem item, final String iconURL) {
        final SideMenuButton button = new SideMenuButton(getContext());
        button.setLabel(item.getName());
        button.setUrl(item.getURL());
        button.setIconURL(iconURL);
        _binding.sideMenuList.addView(button, i);
        sideMenuDynamicList.add(button);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                processSideMenuButtonClick(item, button);
            }
        });
    }

    /**
     * The type is lowercased, so "LiveTV" and "livetv" both start the live stream. "link" and
     * every other type open a content fragment at the item's URL with the Storefront page source,
     * and report the lowercased item name to analytics. Both paths then highlight the button and
     * close the menu.
     */
    private void processSideMenuButtonClick(MenuModel.MenuItem item, SideMenuButton button) {
        String menuItem;
        String type = item.getType().toLowerCase();

        switch (type) {
            case "livetv":
                MainActivity.getInstance().onPlayLiveStream();
                menuItem = MenuItem.LIVE_TV;
                trackMenuItem(menuItem);
                horizonApp.getAnalyticsManager().trackPageNav(OmniturePageNames.LIVE_TV, OmniturePageNames.LIVE_TV, CTOPageIdSource.Player, "not-set", "");
                break;
            case "link":
            default:
                CTOPageIdSource PIDS = CTOPageIdSource.Storefront;
                MainActivity.getInstance().showContentFragment(item.getURL(), PIDS);
                menuItem = item.getName().toLowerCase().replace("\\s", "");
                trackMenuItem(menuItem);
                break;
        }

        setActiveButtonAndClose(button);
    }

    /**
     * A null name is ignored. Otherwise the selection goes to three analytics calls: a log line,
     * the side-menu user flow and the menu navigation event.
     */
    private void trackMenuItem(String item) {
        if (item == null)
            return;

        horizonApp.getAnalyticsManager().logData("Menu item selected, itemName: " + item);
        horizonApp.getAnalyticsManager().trackUserFlowSideMenu(item);
        horizonApp.getAnalyticsManager().trackMenuNav(item);
    }

    /**
     * The argument is the view to leave alone, or null to reset everything. The exclusion only
     * protects the downloads and messages counters and the card info tint. The final loop resets
     * every SideMenuButton child of sideMenuList, including the excluded one, so setActiveButton
     * must run afterwards to re-activate it.
     */
    private void setButtonsInactive(View activite) {

        if (activite != _binding.downloadsButton && _binding.downloadsButton != null)
            _binding.downloadsButton.setInactiveState();

        // Card info is an image rather than a SideMenuButton, so it is made inactive by removing
        // the tint filter from its drawable.
        if (activite != _binding.cardInfo && _binding.cardInfo != null && _binding.cardInfo.getDrawable() != null)
            _binding.cardInfo.getDrawable().setColorFilter(null);

        if (activite != _binding.messagesButton) {
            _binding.messagesButton.setInactiveState();
            _binding.messageCounter.setInactiveState();
        }

        if (activite != _binding.downloadsButton) {
            _binding.downloadsButton.setInactiveState();
            _binding.downloadCounter.setInactiveState();
        }

        int count = _binding.sideMenuList.getChildCount();
        for (int i = 0; i < count; i++) {

            // The exact class comparison means subclasses of SideMenuButton and other child views
            // are not reset here.
            if (_binding.sideMenuList.getChildAt(i).getClass() == SideMenuButton.class)
                ((SideMenuButton) _binding.sideMenuList.getChildAt(i)).setInactiveState();
        }
    }

    public View getSideMenuHomeButton() {
        return _binding.homeButton;
    }

    public ScrollView getScrollView() {
        return _binding.scrollView;
    }

    public View getTopView() {
        return _binding.profileAvatarContent;
    }

    /**
     * The first opening marks home active. After that, the highlight set by clicks or
     * setSideMenuState is kept. The menu slides to X 0 over 300 ms, or instantly, and listeners
     * are told it is open.
     */
    public void show(boolean animated) {
        if (!homeInitialized) {
            _binding.homeButton.setActiveState();
            homeInitialized = true;
        }

        if (animated)
            this.animate().translationX(0).setDuration(300).start();
        else
            this.animate().translationX(0).setDuration(0).start();

        NavigationManager.invokeSideMenuToggleListeners(true);
    }

    /**
     * The menu slides left by its own layout width, so it ends fully off screen. The hide listener
     * is attached in both branches.
     */
    public void hide(boolean animated) {
        if (animated) {
            this.animate().translationX(-this.getLayoutParams().width).setDuration(300).setListener(onHideAnimationListener).start();
        } else {
            this.animate().translationX(-this.getLayoutParams().width).setDuration(0).setListener(onHideAnimationListener).start();
        }

        NavigationManager.invokeSideMenuToggleListeners(false);
    }

    /**
     * After the hide animation ends, the list scrolls back to the top, so the next opening starts
     * at the first entry.
     */
    Animator.AnimatorListener onHideAnimationListener = new Animator.AnimatorListener() {
        public void onAnimationStart(Animator animation) {
        }

        public void onAnimationRepeat(Animator animation) {
        }

        public void onAnimationEnd(Animator animation) {
            if (_binding.scrollView != null)
                _binding.scrollView.scrollTo(0, 0);
        }

        public void onAnimationCancel(Animator animation) {
        }
    };

    /**
     * Closing goes through MainActivity's hideSideMenu, always animated. Nothing happens when
     * there is no activity instance.
     */
    private void hide() {
        if (((MainActivity) MainActivity.getInstance()) != null)
            ((MainActivity) MainActivity.getInstance()).hideSideMenu(true);
    }

    /**
     * Every click handler except change-profile calls this first, before navigating, so the
     * highlight is in place while the menu closes.
     */
    public void setActiveButtonAndClose(View button) {
        setActiveButton(button);
        hide();
    }

    /**
     * A SideMenuButton becomes active together with its counter, where it has one. A
     * NetworkImageView such as card info is tinted with side_menu_active_icon using SRC_IN, which
     * recolours only the drawable's opaque pixels. Any other view, or null, leaves everything
     * inactive.
     */
    public void setActiveButton(View button) {
        setButtonsInactive(button);
        if (button instanceof SideMenuButton)
        {
            ((SideMenuButton) button).setActiveState();

            if (button == _binding.messagesButton) {
                _binding.messageCounter.setActiveState();
            } else if (button == _binding.downloadsButton) {
                _binding.downloadCounter.setActiveState();
            }
        }
        else if (button instanceof NetworkImageView)
        {
            if (((NetworkImageView) button).getDrawable() != null)
                ((NetworkImageView) button).getDrawable().setColorFilter(getResources().getColor(R.color.side_menu_active_icon), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Without a config, the fixed buttons keep their layout defaults and get no icons or click
     * listeners. The help handler below also reads this config when clicked.
     */
    private void setLocalButtons() {
        if (horizonApp.getConfig() == null) {
            return;
        }

        _binding.homeButton.setIconURL(ImageAPIHelper.resizeIconUrlFromKey(HOME_ICON_KEY));

        _binding.favouritesButton.setIconURL(ImageAPIHelper.resizeIconUrlFromKey(FAVOURITES_ICON_KEY));

        _binding.downloadsButton.setIconURL(ImageAPIHelper.resizeIconUrlFromKey(DOWNLOADS_ICON_KEY));

        _binding.myProfileButton.setIconURL(ImageAPIHelper.resizeIconUrlFromKey(MYPROFILE_ICON_KEY));

        _binding.parentalControlsButton.setIconURL(ImageAPIHelper.resizeIconUrlFromKey(PARENTAL_CONTROLS_ICON_KEY));

        _binding.settingsButton.setIconURL(ImageAPIHelper.resizeIconUrlFromKey(SETTINGS_ICON_KEY));

        _binding.helpButton.setIconURL(ImageAPIHelper.resizeIconUrlFromKey(HELP_ICON_KEY));

        _binding.cardInfo.setImageUrl(ImageAPIHelper.resizeIconUrlFromKey(CARD_INFO_ICON_KEY), horizonApp.getImageLoader());

        _binding.profilesReturn.setImageUrl(ImageAPIHelper.resizeIconUrlFromKey(PROFILE_EXIT_ICON_KEY), horizonApp.getImageLoader());

        // The whole container is clickable, but the highlight is applied to the card image inside
        // it, because setActiveButton tints NetworkImageViews.
        _binding.cardInfoContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                setActiveButtonAndClose(_binding.cardInfo);

                MainActivity.getInstance().showMembershipCard();

                trackMenuItem(MenuItem.MEMBERSHIP_CARD);
            }
        });

        // Switching profiles returns to the auth activity and closes the menu without highlighting
        // any entry.
        _binding.profilesReturnContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MainActivity.getInstance() != null)
                    MainActivity.getInstance().returnToAuthActivity(false, false);

                hide();

                trackMenuItem(MenuItem.CHANGE_PROFILE);
            }
        });

        // Home opens path "/", which setSideMenuState maps back to this button.
        _binding.homeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setActiveButtonAndClose(_binding.homeButton);

                MainActivity.getInstance().showContentFragment("/");

                trackMenuItem(MenuItem.HOME);
            }
        });

        _binding.messagesButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setActiveButtonAndClose(_binding.messagesButton);

                MainActivity.getInstance().showInbox();

                trackMenuItem(MenuItem.MESSAGES);
            }
        });

        _binding.favouritesButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setActiveButtonAndClose(_binding.favouritesButton);

                MainActivity.getInstance().showFavourites();

                trackMenuItem(MenuItem.FAVOURITES);
            }
        });

        _binding.downloadsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setActiveButtonAndClose(_binding.downloadsButton);

                MainActivity.getInstance().showDownloads();

                trackMenuItem(MenuItem.DOWNLOADS);
            }
        });

        _binding.myProfileButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setActiveButtonAndClose(_binding.myProfileButton);

                MainActivity.getInstance().showEditProfile();

                trackMenuItem(MenuItem.MY_PROFILE);
            }
        });

        _binding.parentalControlsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setActiveButtonAndClose(_binding.parentalControlsButton);

                MainActivity.getInstance().showParentalControlsSelectionFragment();

                trackMenuItem(MenuItem.PARENTAL_CONTROLS);
            }
        });

        _binding.settingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setActiveButtonAndClose(_binding.settingsButton);

                MainActivity.getInstance().showSettings();

                trackMenuItem(MenuItem.SETTINGS);
            }
        });

        _binding.helpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setActiveButtonAndClose(_binding.helpButton);

                // Help opens a web view of the configured help page with a localized title and
                // tags the returned fragment with the Help page source. It also sends an extra
                // help-page navigation event after the usual menu tracking.
                MainActivity.getInstance().showWebview(horizonApp.getConfig().getPages().getHelp(), MessageHelper.getLocalizedString(getResources().getString(R.string.help))).setPIDS(CTOPageIdSource.Help);

                trackMenuItem(MenuItem.HELP);

                horizonApp.getAnalyticsManager().trackHelpPageNav();
            }
        });
    }
}
