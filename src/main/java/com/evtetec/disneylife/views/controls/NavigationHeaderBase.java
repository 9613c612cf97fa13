/*
 * Builds the app's top bar from the navigation_header layout and keeps it in step with app-wide
 * events: it registers with NavigationManager for search and page changes, with ConnectionManager
 * for connectivity, and with the main activity for unread-message counts. Connectivity changes go
 * through handleOnlineChange, which swaps the sliding group, menu, search and message badge for a
 * reload button and, when signed in, a membership card. The search bar has two states held in
 * searchShowing: showSearchBar and hideSearchBar animate the same views in opposite directions,
 * and toggleSearchBar picks between them. init must run before any of these, since it looks up
 * every child view they touch.
 */
package com.evtetec.disneylife.views.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.interfaces.IOnMessageCountRefreshListener;
import com.evtetec.disneylife.managers.ConnectionManager;
import com.evtetec.disneylife.managers.HorizonApp;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.HorizonPreferences;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.NavigationManager;
import com.evtetec.disneylife.managers.authentication.AuthManager;
import com.evtetec.disneylife.rendering.RenderingHelper;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.disneylife.views.activities.MainActivityBase;
import com.evtetec.disneylife.views.fragments.BaseFragment;
import com.evtetec.horizonhttp.datamodel.config.MenuModel;
import com.evtetec.horizonhttp.datamodel.config.OldConfig;
import com.google.inject.Inject;

/**
 * This header bar contains all main navigation items for the app<br>
 * It is tied to the NavigationManager and other navigation helpers
 */
public class NavigationHeaderBase extends RelativeLayout implements NavigationManager.ISideMenuToggleListener,
        NavigationManager.ISearchNavigationListener, NavigationManager.IPageChangedListener,
        ConnectionManager.IConnectionHandler {

    private static final String TAG = "NavigationHeaderBase";

    /**
     * Read during field initialisation, before the constructor body runs; authManager below reads
     * from it, so this field must stay declared first.
     */
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    private Context _context;

    /**
     * Last count received from the message refresh listener, kept so setupMessages can reapply it
     * when connectivity changes; starting at 0 keeps the badge hidden.
     */
    private int _unreadMessageCount;

    private AuthManager authManager = horizonApp.getAuthManager();

    private @Inject
    HorizonPreferences preferences;

    /**
     * Starts true, but init ends with hideSearchBar(false), which sets it false, so outside the
     * layout editor the header starts with search closed.
     */
    private boolean searchShowing = true;

    /**
     * Holds the controls that slide sideways when search opens or closes; it is set GONE while
     * offline.
     */
    private RelativeLayout slidingGroup;
    private ImageView reloadButton;
    private RelativeLayout searchBar;
    private NetworkImageView disneyLogo;
    private TextView title;
    private NetworkImageView sideMenuButton;
    private MessageCounter sideMenuButtonMessageIndicator;
    private NetworkImageView searchButton;
    private EditText searchText;
    private NetworkImageView searchClear;
    private ImageView membershipCard;
    private NetworkImageView searchImage;

    /**
     * Keys passed to ImageAPIHelper.resizeIconUrlFromKey to build icon URLs; the logo key instead
     * indexes the image map of the old config in loadButtons.
     */
    final String CLOSE_ICON_KEY = "ic_close_white";
    final String MENU_ICON_KEY = "ic_menu_white";
    final String DISNEY_LOGO_ICON_KEY = "life_logo_linear_white";
    final String SEARCH_ICON_KEY = "ic_search_white";

    /**
     * Inflates the layout into this view, then, outside the layout editor, looks up the children,
     * loads icon images, applies fonts and applies the current connection state. The order
     * matters: init fills the view fields that loadButtons and handleOnlineChange dereference.
     */
    public NavigationHeaderBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        NavigationManager.addSearchNavigationListener(this);
        NavigationManager.addPageChangeListner(this);
        ConnectionManager.registerConnectionHandler(this);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.navigation_header, this, true);

        // In the layout editor only the inflated layout is shown; the view fields stay null, so
        // the image and connection steps are skipped.
        if (!isInEditMode()) {
            init();
            loadButtons();

            horizonApp.getFontManager().applyFonts(this);

            if (!ConnectionManager.isOnline()) {
                onOffline();
            } else {
                onOnline();
            }
        }

        // Every refresh applies the current connection state. A positive count is shown only
        // while online.
        MainActivityBase.getInstance().addMessageCountRefreshListener(new IOnMessageCountRefreshListener() {
            @Override
            public void onMessageCountRefresh(int unreadMessageCount) {
                Log.d(TAG, "onMessageCountRefresh: " + Integer.toString(unreadMessageCount));
                _unreadMessageCount = unreadMessageCount;
                setupMessages(ConnectionManager.isOnline());
            }
        });
    }

    /**
     * Delegates with null attributes, so all registration and setup happen in the other
     * constructor.
     */
    public NavigationHeaderBase(Context context) {
        this(context, null);
        _context = context;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Closes the keyboard in case search was open when the header left the window.
        MainActivity.hideSoftKeyboard(searchText);

        // The header leaves its window only when its activity is destroyed, so the listeners the
        // constructor registered go with it.
        NavigationManager.removeSearchNavigationListener(this);
        NavigationManager.removePageChangedListener(this);
        ConnectionManager.removeConnectionHandler(this);
    }

    public void onOffline() {
        handleOnlineChange(false);
    }

    /**
     * The online controls are shown only when an active profile exists; without one the header
     * keeps its previous state, but HorizonApp is told about the reconnection in either case.
     */
    public void onOnline() {
        if (authManager.getActiveProfile() != null) {
            handleOnlineChange(true);
        }
        HorizonApp.getInstance().onOnline();
    }

    /**
     * Online shows the sliding group, menu button, search button and, with a positive count, the
     * message badge; offline shows the reload button instead, plus the membership card when signed
     * in.
     */
    protected void handleOnlineChange(boolean isOnline) {
        slidingGroup.setVisibility(isOnline ? View.VISIBLE : View.GONE);

        sideMenuButton.setVisibility(isOnline ? View.VISIBLE : View.GONE);

        setupMessages(isOnline);

        searchButton.setVisibility(isOnline ? View.VISIBLE : View.GONE);

        // no internet connection
        reloadButton.setVisibility(isOnline ? View.GONE : View.VISIBLE);
        // Offline and signed in gives VISIBLE; online, or signed out, gives GONE.
        membershipCard.setVisibility((isOnline || !horizonApp.getPreferences().isSignedIn()) ? View.GONE : View.VISIBLE);

        // Resets to the normal bar colours, replacing any utility background set by onPageChanged.
        setBackgroundColor(getResources().getColor(R.color.nav_bar_bg));
        title.setTextColor(getResources().getColor(R.color.nav_bar_text));

        // Stops any spin started by the reload button's rotateView once connectivity returns.
        if (isOnline) {
            reloadButton.clearAnimation();
        }
    }

    /**
     * Example: a count of 3 shows the badge with 3 while online but hides it while offline; a
     * count of 0 hides it in both states.
     */
    public void setupMessages(boolean isOnline) {
        if (isOnline && this._unreadMessageCount > 0) {

            sideMenuButtonMessageIndicator.setVisibility(View.VISIBLE);
            sideMenuButtonMessageIndicator.setMessageCounterText(_unreadMessageCount);

        } else {
            sideMenuButtonMessageIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSideMenuToggle(boolean isVisible) {
        if (isVisible && searchShowing) {
            MainActivity.hideSoftKeyboard(searchText);
        }
    }

    @Override
    public void onPageChanged(BaseFragment fragment, String title) {
        // Fragments whose tag contains ::Utility get the utility background; a null tag falls back
        // to the normal one.
        String tag = fragment.getTag();
        if (tag != null && tag.contains("::Utility")) {
            setBackgroundColor(getResources().getColor(R.color.nav_bar_utility_bg));
        } else {
            setBackgroundColor(getResources().getColor(R.color.nav_bar_bg));
        }

        // The brand titles are compared after lowercasing, so DisneyLife or DISNEY LIFE show the
        // logo instead of text, while a title such as Movies is shown as text.
        if (!StringUtils.isEmpty(title) && !title.toLowerCase().equals("disneylife") &&
                !title.toLowerCase().equals("disney life")) {
            showTitle(title);
        } else {
            hideTitle();
        }
    }

    @Override
    public void onSearchExited() {
        hideSearchBar(true);
        clearSearch(false);
    }

    /**
     * Closing from here also removes the search fragment from the main activity; opening asks for
     * it through showSearchBar.
     */
    public void toggleSearchBar() {
        if (searchShowing) {
            hideSearchBar(true);
            MainActivity.getInstance().removeSearchFragment();
        } else {
            showSearchBar();
        }
    }

    // static titles
    public void showTitle(String title) {
        this.title.setText(title);
        showTitle();
    }

    public void showTitle() {
        title.setVisibility(View.VISIBLE);
        disneyLogo.setVisibility(View.GONE);
    }

    public void hideTitle() {
        title.setVisibility(View.GONE);
        disneyLogo.setVisibility(View.VISIBLE);
    }

    // animated search bar
    public void showSearchBar() {
        searchShowing = true;

        slidingGroup.animate()
                .translationX(0)
                .setDuration(300)
                .start();

        searchBar.setVisibility(View.VISIBLE);
        searchBar.animate()
                .alpha(1.f)
                .setDuration(300)
                .start();

        searchClear.setVisibility(View.VISIBLE);
        // Drops any listener left on this view's animator, which View.animate reuses across calls.
        searchClear.animate()
                .alpha(1.f)
                .setDuration(300)
                .setListener(null)
                .start();

        // Start delays are reset to 0 because each view reuses one ViewPropertyAnimator, so a
        // delay left by hideSearchBar would otherwise carry over.
        searchButton.animate()
                .alpha(0)
                .setStartDelay(0)
                .setDuration(100)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        searchButton.setVisibility(View.GONE);
                    }
                }).start();

        disneyLogo.animate()
                .alpha(0)
                .setStartDelay(0)
                .setDuration(200)
                .start();

        title.animate()
                .alpha(0)
                .setStartDelay(0)
                .setDuration(200)
                .start();

        // Focus goes to the text field before the keyboard is requested so typing lands there.
        this.searchText.requestFocus();
        MainActivity.showSoftKeyboard();
        MainActivity.getInstance().showSearchFrag();

        horizonApp.getAnalyticsManager().trackSearchOpened();

    }

    /**
     * With animated true the controls fade and slide back, reaching GONE through end actions; with
     * false they jump to the closed alpha values with zero-length animations, which init uses for
     * the starting state. Both paths clear searchShowing and close the keyboard.
     */
    public void hideSearchBar(boolean animated) {
        searchShowing = false;

        if (animated) {
            // The sliding group is shifted by the search_text_translation_x dimension, and
            // showSearchBar moves it back to 0.
            float translationX = getResources().getDimension(R.dimen.search_text_translation_x);
            slidingGroup.animate()
                    .translationX(translationX)
                    .setDuration(300)
                    .start();

            searchBar.animate()
                    .alpha(0)
                    .setDuration(300)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            searchBar.setVisibility(View.GONE);
                        }
                    })
                    .start();

            searchButton.setVisibility(View.VISIBLE);
            // The search button returns after a 200 ms delay, and the logo and title after 100 ms,
            // so they fade in while the bar is still fading out.
            searchButton.animate()
                    .alpha(1.f)
                    .setStartDelay(200)
                    .setDuration(100)
                    .start();

            searchClear.animate()
                    .alpha(0)
                    .setDuration(300)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            searchClear.setVisibility(View.GONE);
                        }
                    })
                    .start();

            disneyLogo.animate()
                    .alpha(1)
                    .setStartDelay(100)
                    .setDuration(200)
                    .start();

            title.animate()
                    .alpha(1)
                    .setStartDelay(100)
                    .setDuration(200)
                    .start();
        } else {
            searchBar.animate().translationX(0).setDuration(0).start();
            searchBar.animate().alpha(0).setDuration(0).start();

            searchClear.animate().alpha(0).setDuration(0).setListener(null).start();
            searchClear.setVisibility(View.GONE);

            disneyLogo.animate().alpha(1).setDuration(0).start();
            title.animate().alpha(1).setDuration(0).start();

            searchButton.setVisibility(View.VISIBLE);
            searchButton.animate().alpha(1.f).setDuration(0).start();
        }

        MainActivity.hideSoftKeyboard(searchText);
    }

    /**
     * Hands the current text, possibly empty, to the main activity; called from the keyboard
     * action handler set up in init.
     */
    private void search() {
        MainActivity.hideSoftKeyboard(searchText);
        MainActivity.getInstance().search(searchText.getText().toString());
    }

    /**
     * isReset is true from the clear button, which reopens the keyboard for further typing;
     * onSearchExited passes false. Analytics records the text only when the field was non-empty.
     */
    private void clearSearch(boolean isReset) {

        if (searchText != null && searchText.getText() != null && !searchText.getText().toString().equals("")) {
            horizonApp.getAnalyticsManager().trackSearchCleared(searchText.getText().toString());
        }

        searchText.setText("");

        if (isReset) {
            MainActivity.showSoftKeyboard();
        }
    }

    /**
     * Without an old config it returns before setting any image. The logo URL comes from the
     * config image map and is passed to resizeImageUrl with 320; the other icons are built from
     * their keys.
     */
    private void loadButtons() {
        OldConfig config = horizonApp.getOldConfig();
        if (config == null) {
            return;
        }

        String logoUrl = config.getImages().get(DISNEY_LOGO_ICON_KEY);
        logoUrl = ImageAPIHelper.resizeImageUrl(logoUrl, 320);

        disneyLogo.setImageUrl(logoUrl, horizonApp.getImageLoader());
        searchButton.setImageUrl(ImageAPIHelper.resizeIconUrlFromKey(SEARCH_ICON_KEY), horizonApp.getImageLoader());
        searchImage.setImageUrl(ImageAPIHelper.resizeIconUrlFromKey(SEARCH_ICON_KEY), horizonApp.getImageLoader());
        sideMenuButton.setImageUrl(ImageAPIHelper.resizeIconUrlFromKey(MENU_ICON_KEY), horizonApp.getImageLoader());
        searchClear.setImageUrl(ImageAPIHelper.resizeIconUrlFromKey(CLOSE_ICON_KEY), horizonApp.getImageLoader());
    }

    /**
     * Linear scan returning the first item whose key equals itemKey, or null when none does,
     * including for an empty array.
     */
    private MenuModel.MenuItem getItemWithKey(MenuModel.MenuItem[] items, String itemKey) {
        for (MenuModel.MenuItem item : items) {
            if (item.getItemKey().equals(itemKey)) {
                return item;
            }
        }
        return null;
    }

    private void toggleMembershipCard() {
        MainActivity.getInstance().showMembershipCard();
    }

    /**
     * Spins the view one full turn counter-clockwise about its centre, one second per turn; a
     * repeat count of 5 means six turns in all, and fill-after false returns it to its starting
     * angle. handleOnlineChange clears it early when back online.
     */
    private void rotateView(View view) {
        RotateAnimation anim = new RotateAnimation(0.0f, -360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        //here you can set the duration of the RotateAnimation
        anim.setDuration(1000);
        //repeat count can be either integer or INFINITE
        anim.setRepeatCount(5);
        anim.setRepeatMode(0);
        //this is to set the animation end state
        anim.setFillAfter(false);
        view.setAnimation(anim);
        view.startAnimation(anim);
    }
    /**
     * Looks up every child view used elsewhere, so it must run before loadButtons,
     * handleOnlineChange or any search method; it then wires the click and keyboard handlers and
     * ends by closing the search bar without animation.
     */
    protected void init() {
        slidingGroup = (RelativeLayout) findViewById(R.id.slidingGroup);

        sideMenuButton = (NetworkImageView) findViewById(R.id.sideMenuButton);
        sideMenuButtonMessageIndicator = (MessageCounter) findViewById(R.id.button_message_counter);
        searchBar = (RelativeLayout) findViewById(R.id.searchBar);
        disneyLogo = (NetworkImageView) findViewById(R.id.disneyLogo);
        searchButton = (NetworkImageView) findViewById(R.id.searchButton);
        searchClear = (NetworkImageView) findViewById(R.id.searchClear);
        searchText = (EditText) findViewById(R.id.searchText);
        searchImage = (NetworkImageView) findViewById(R.id.searchTextImage);
        title = (TextView) findViewById(R.id.title);
        reloadButton = (ImageView) findViewById(R.id.retryConnectionButton);
        membershipCard = (ImageView) findViewById(R.id.membershipCard);


        String searchHint = MessageHelper.getLocalizedString(_context.getString(R.string.searchHint));
        searchText.setHint(searchHint);

        // Tablets give the title twice the width in ems: 16 against 8.
        if (horizonApp.isTablet) {
            title.setEms(16);
        } else {
            title.setEms(8);
        }

        sideMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.getInstance().showSideMenu(true);
            }
        });

        searchText.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search runs on the IME search or done action, or on a hardware Enter key-down;
                // returning true consumes the event, anything else falls to the default handling.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        (actionId == EditorInfo.IME_ACTION_DONE) ||
                        (event != null &&
                                event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search();
                    return true;
                }
                return false;
            }
        });

        searchClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearch(true);
            }
        });

        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggleSearchBar opens or closes depending on searchShowing, and the analytics
                // call is made on every tap.
                toggleSearchBar();
                horizonApp.getAnalyticsManager().trackSearchNav();
            }
        });


        RenderingHelper.setAnimatedItemSelector(_context, searchButton, R.animator.item_bounce_selector);

        // The reload button only spins; it does not itself request a reconnection.
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                rotateView(view);
            }
        });
        membershipCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMembershipCard();
            }
        });

        hideSearchBar(false);
    }

    public View getSideMenuButton() {
        return sideMenuButton;
    }

    @Override
    public void onConnectionChanged(ConnectionManager.ConnectionState connectionState) {

    }
}
