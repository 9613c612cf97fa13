/*
 * Renders one content page chosen by path. On resume it requests the page for the active profile,
 * sends analytics for it, and builds module views into a vertical list and a separate multiplane
 * layer. _contentLoaded gates reloading. onPause clears the flag and schedules the views' removal,
 * so every resume after a loaded pause fetches and rebuilds the page. The progress indicator is
 * shown while loading and is hidden by a delayed timer, unless a games module or a pending book
 * keeps it up. While resumed, the fragment forwards scroll changes to every module view and to the
 * multiplane layers.
 */
package com.evtetec.disneylife.views.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.BookManager;
import com.evtetec.disneylife.managers.ConnectionManager;
import com.evtetec.disneylife.managers.HorizonApp;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.analytics.CTOPageIdSource;
import com.evtetec.disneylife.managers.authentication.AuthManager;
import com.evtetec.disneylife.rendering.IHandleScrollChange;
import com.evtetec.disneylife.rendering.RenderingEngine;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.utils.Utils;
import com.evtetec.disneylife.views.activities.BaseActivity;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.disneylife.views.controls.rendering.AppsModuleView;
import com.evtetec.disneylife.views.controls.rendering.BaseRenderingModuleView;
import com.evtetec.horizonhttp.HorizonHttpClient;
import com.evtetec.horizonhttp.datamodel.ModuleType;
import com.evtetec.horizonhttp.datamodel.modules.BaseModuleModel;
import com.evtetec.horizonhttp.datamodel.modules.HorizonPage;
import com.evtetec.horizonhttp.datamodel.profile.ProfileModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;
import com.google.inject.Inject;

import java.util.List;

import roboguice.inject.InjectView;

public class ContentPageFragment extends BaseAnalyticsFragment implements ViewTreeObserver.OnScrollChangedListener {

    private static final String TAG = "ContentPageFragment";
    /**
     * A failed load of this path is also logged to analytics as a home page failure.
     */
    private static final String HOME_PAGE_CONTENT_PATH = "/";

    /**
     * Created on the constructing thread's looper; it runs the delayed reset and the progress
     * hide, and both onResume and onPause clear all of its pending callbacks.
     */
    private Handler _handler = new Handler();

    @InjectView(R.id.content_module_list)
    private LinearLayout _moduleList;
    @InjectView(R.id.content_multiplane)
    private RelativeLayout _multiplaneWrap;
    @InjectView(R.id.content_scroll)
    private NestedScrollView _scrollView;

    @Inject
    private RenderingEngine _renderingEngine;

    /**
     * Holds the items of the last loaded page; it is null before the first load and after
     * onDestroy, and onConfigurationChanged returns early in that case.
     */
    private List<BaseModuleModel> _modules;
    private String _path;
    private boolean _contentLoaded = false;
    /**
     * -1 means no scroll position has been seen for the current page; because any real scroll y is
     * at least 0, the first scroll event is always handled.
     */
    private int _prevScrollY = -1;
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_contentpage, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        super.onViewCreated(view, savedInstanceState);

        // On Amazon builds the scroll view never shows the overscroll effect.
        if (horizonApp.getBuildConfigIsAmazon()) {
            _scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the multiplane layer is rebuilt on a configuration change; the first Multiplane
        // module is used, and a page without one is left as it is.
        if (_modules == null) {
            return;
        }

        BaseModuleModel multiPlane = null;
        for (BaseModuleModel module : _modules) {
            if (module.getModuleType() == ModuleType.Multiplane) {
                multiPlane = module;
                break;
            }
        }

        if (multiPlane == null) {
            return;
        }

        // Progress is shown before the layer is emptied, and it is hidden by the timer started
        // after the rebuild.
        showProgressIndicator();
        _multiplaneWrap.removeAllViews();
        final BaseModuleModel multiPlaneModule = multiPlane;

        Activity currentActivity = HorizonApp.getCurrentActivity();
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list's module views are kept and only told about the new configuration,
                // while the multiplane elements are created again from the model.
                _renderingEngine.createMultiplaneElements(multiPlaneModule, _multiplaneWrap, _handleModuleActions);

                for (int i = 0; i < _moduleList.getChildCount(); i++) {
                    View moduleView = _moduleList.getChildAt(i);
                    if (moduleView instanceof BaseRenderingModuleView) {
                        BaseRenderingModuleView view = (BaseRenderingModuleView) moduleView;
                        view.onConfigurationChanged(newConfig);
                    }
                }
                startHideProgressTimer();
            }
        });
    }

    /**
     * Empties both containers; onPause posts this so the views remain briefly after the page is
     * paused.
     */
    private Runnable _resetRunnable = new Runnable() {
        @Override
        public void run() {
            resetView();
        }
    };

    private Runnable _hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            //Keep the progress indicator while a book is opened after its download
            if (BookManager.getInstance().openBookAfterDownload) {
                return;
            }

            hideProgressIndicator();
        }
    };

    /**
     * Any earlier pending hide is removed first, so repeated calls leave a single hide 700 ms
     * after the last call.
     */
    private void startHideProgressTimer() {
        _handler.removeCallbacks(_hideProgressRunnable);
        _handler.postDelayed(_hideProgressRunnable, 700);
    }

    @Override
    public void onResume(){
        super.onResume();

        // Cancels a reset or hide still pending from onPause or an earlier load before deciding
        // whether to load.
        _handler.removeCallbacksAndMessages(null);
        if (!_contentLoaded) {
            this.loadContent();
        }
        // Added here and removed in onPause, so scroll events reach modules only while the
        // fragment is resumed.
        _scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After this, _modules is null, so a later configuration change does nothing.
        this._handleModuleActions = null;
        this._renderingEngine = null;
        this._modules = null;
    }

    @Override
    public void onPause(){
        super.onPause();

        _handler.removeCallbacksAndMessages(null);
        // When a page was shown, its views are removed 500 ms later and content is marked
        // unloaded, so the next onResume fetches the page again.
        if (_contentLoaded && _moduleList != null){
            _handler.postDelayed(_resetRunnable, 500);
            _contentLoaded = false;
        }
        _scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
    }

    private void resetView() {
        if (_moduleList != null) {
            _moduleList.removeAllViews();
        }

        if (_multiplaneWrap != null) {
            _multiplaneWrap.removeAllViews();
        }
    }

    public String getContentPath() {
        return _path;
    }

    public void setContentPath(String path) {
        Log.d(TAG, "setContentPath");
        this._path = path;
    }

    private void loadContent() {
        // Offline, nothing happens: progress is not shown and _contentLoaded stays false, so the
        // next resume tries again.
        if(!ConnectionManager.isOnline()){
            return;
        }

        showProgressIndicator();

        resetView();

        HorizonHttpClient httpClient = horizonApp.getHttpClient();
        AuthManager authManager = horizonApp.getAuthManager();
        // Without an auth manager or an active profile, the page is requested with a null profile
        // id.
        ProfileModel profile = authManager != null ? authManager.getActiveProfile() : null;
        String profileId = profile != null ? profile.getId() : null;
        // Read before getPage is called, so the page records whether it was cached before this
        // request.
        final boolean prevIsCached = httpClient.isPageCached(profileId, _path);
        httpClient.getPage(profileId, _path, new Response.Listener<HorizonPage>() {
            @Override
            public void onResponse(HorizonPage horizonPage) {
                // A null page hides progress and sends the user back to the auth activity.
                if (horizonPage == null) {
                    hideProgressIndicator();
                    if (MainActivity.getInstance() != null) {
                        MainActivity.getInstance().returnToAuthActivity(false, false);
                    }
                    return;
                }
                horizonPage.setCached(prevIsCached);
                loadContentResponse(horizonPage);
            }
        }, new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(HorizonHttpError horizonHttpError) {
                horizonHttpError.printStackTrace();

                hideProgressIndicator();

                if (_path != null && _path.equals(HOME_PAGE_CONTENT_PATH)) {
                    horizonApp.getAnalyticsManager().logData("Home Page Failed to Load");
                    horizonApp.getAnalyticsManager().trackFailUserFlowBrowsing();
                }
                // A timeout shows the connection modal instead of returning to auth; if the cast
                // or the call throws, execution falls through to the auth return below.
                if (horizonHttpError != null && horizonHttpError.getError() instanceof TimeoutError) {
                    try {
                        ((BaseActivity) getActivity()).showConnectionModal();
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().returnToAuthActivity(false, false);
                }
            }
        });
    }

    private void loadContentResponse(HorizonPage horizonPage) {

        // Responses that arrive after the fragment is detached or while it is being removed are
        // dropped.
        if (!isFragmentUIActive()) {
            return;
        }

        // A page without a name hides the title instead of setting a header.
        if (!StringUtils.isEmpty(horizonPage.getName())) {
            setHeaderName(StringUtils.cleanPageName(horizonPage.getName()));
        } else {
            MainActivity.getInstance().hideTitle();
        }

        trackContentPage(horizonPage);
        trackCollections(horizonPage);

        // Analytics have already been sent at this point, so a page with no items is still tracked
        // before the user is sent back to auth.
        if (horizonPage.getItems() == null || _renderingEngine == null){
            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().returnToAuthActivity(false, false);
            }
            return;
        }

        _modules = horizonPage.getItems();
        _prevScrollY = -1;

        loadHorizonPage();
    }

    /**
     * Content paths are matched by prefix in the order listed, and only the first match is
     * tracked; separately, book, movie and album page types each get a detail event.
     */
    private void trackCollections(HorizonPage horizonPage) {
        if (horizonPage.getContentPath() != null) {
            if (horizonPage.getContentPath().startsWith("/collections/all-books")) {
                horizonApp.getAnalyticsManager().trackAllBooksCollection();
            } else if (horizonPage.getContentPath().startsWith("/collections/comedy-all-movies")) {
                horizonApp.getAnalyticsManager().trackAllComedyMoviesCollection();
            } else if (horizonPage.getContentPath().startsWith("/collections/adventure-all-movies")) {
                horizonApp.getAnalyticsManager().trackAllAdventureMoviesCollection();
            } else if (horizonPage.getContentPath().startsWith("/collections/all-documentary")) {
                horizonApp.getAnalyticsManager().trackAllDocumentaryMoviesCollection();
            } else if (horizonPage.getContentPath().startsWith("/collections/recently-added-movies")) {
                horizonApp.getAnalyticsManager().trackAllRecentlyAddedMoviesCollection();
            } else if (horizonPage.getContentPath().startsWith("/collections/all-albums")) {
                horizonApp.getAnalyticsManager().trackMusicAllAlbums();
            } else if (horizonPage.getContentPath().startsWith("/collections/all-soundtracks")) {
                horizonApp.getAnalyticsManager().trackMusicSoundTracks();
            } else if (horizonPage.getContentPath().startsWith("/collections/all-compilation")) {
                horizonApp.getAnalyticsManager().trackMusicCompilation();
            } else if (horizonPage.getContentPath().startsWith("/collections/all-pop-stars")) {
                horizonApp.getAnalyticsManager().trackMusicPopStars();
            } else if (horizonPage.getContentPath().startsWith("/collections/all-songs-and-story")) {
                horizonApp.getAnalyticsManager().trackMusicSongsAndStars();
            } else if (horizonPage.getContentPath().startsWith("/collections/music-video-collection")) {
                horizonApp.getAnalyticsManager().trackMusicVideo();
            }
        }

        if (horizonPage.getPageType() != null) {
            switch (horizonPage.getPageType()) {
                case "book":
                    horizonApp.getAnalyticsManager().trackAllBooksDetails(horizonPage.getId(), horizonPage.getName(), "book");
                    break;
                case "movie":
                    horizonApp.getAnalyticsManager().trackMovieDetails(horizonPage.getId(), horizonPage.getName(), "movie");
                    break;
                case "album":
                    horizonApp.getAnalyticsManager().trackMusicDetail(horizonPage.getId(), horizonPage.getName(), "album");
                    break;
            }
        }
    }

    private void loadHorizonPage() {
        // _multiplaneWrap is passed to the engine and its child count is checked after this call,
        // while only the returned views are added to the list here.
        List<BaseRenderingModuleView> moduleViews = _renderingEngine.createModulesFromModel(_modules, _moduleList, _multiplaneWrap, _handleModuleActions);
        for(BaseRenderingModuleView view : moduleViews) {
            _moduleList.addView(view);
        }
        _contentLoaded = true;

        // When an AppsModuleView is present the hide timer is not started here, so the indicator
        // stays up until something else hides it.
        boolean hasGames = this.hasGamesModule(moduleViews);

        if(!hasGames) {
            this.startHideProgressTimer();
        }

        // With more than one multiplane child, the module list gets an extra bottom margin; any
        // exception, such as a failed cast of its layout params, is ignored.
        if (_multiplaneWrap.getChildCount() > 1) {
            try {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) _moduleList.getLayoutParams();
                params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.content_module_bottom_extra));
                _moduleList.setLayoutParams(params);
            } catch (Exception ex) {
            }
        }
    }

    private void trackContentPage(HorizonPage horizonPage) {
        CTOPageIdSource pageSourceType = getAnalyticsPageSource();

        if(pageSourceType == CTOPageIdSource.Unknown) {
            //the default when no pids was passed from the previous fragment
            pageSourceType = CTOPageIdSource.Product;
        }
        String pageName = horizonPage.getName();
        // Keeps the trimmed text before the first '|', so "Movies | Site" becomes "Movies".
        if(!TextUtils.isEmpty(pageName) && pageName.contains("|")) {
            pageName = pageName.substring(0, pageName.indexOf("|")).trim();
        }

        // A name that matches the home name, ignoring case, also ends the content-loaded user flow
        // and is reported as "Home".
        if (pageName != null && pageName.equalsIgnoreCase("disneylife")) {
            horizonApp.getAnalyticsManager().trackEndUserFlowContentLoaded();
            pageName = "Home";
        }
        // The content path is sent as both page names, along with the page id and the cleaned
        // name.
        horizonApp.getAnalyticsManager().trackPageNav(horizonPage.getContentPath(),horizonPage.getContentPath(), pageSourceType, horizonPage.getId(), pageName);
    }

    private boolean hasGamesModule(List<BaseRenderingModuleView> moduleViews) {
        boolean hasGames = false;
        for(BaseRenderingModuleView moduleView : moduleViews) {
            if(moduleView instanceof AppsModuleView) {
                hasGames = true;
                break;
            }
        }
        return hasGames;
    }

    @Override
    public void onScrollChanged() {
        // Returns early when the fragment is detached, is being removed, or has no injected scroll
        // view.
        if (!isFragmentUIActive()) {
            return;
        }

        if (isDetached()) {
            return;
        }

        if (_scrollView == null) {
            return;
        }

        int y = _scrollView.getScrollY();
        // _prevScrollY is updated only below the multiplane checks, so this duplicate filter works
        // only while multiplane views exist.
        if (_prevScrollY == y) {
            return;
        }

        this.notifyModulesOfScroll(y);

        if (_multiplaneWrap == null) {
            return;
        }

        if (_multiplaneWrap.getChildCount() == 0) {
            return;
        }

        // dy is positive when y decreases; on the first event it is -1 - y. percentY is y over the
        // scrollable range, clamped to 0..1: content 3000 tall in a 1000-tall view at y 500 gives
        // 0.25.
        int dy = _prevScrollY - y;
        float percentY = Utils.clamp(((float) y) / ((float)(_scrollView.getChildAt(0).getHeight() - _scrollView.getHeight())), 0.0f, 1.0f);

        _prevScrollY = y;
        for (int i = 0; i < _multiplaneWrap.getChildCount(); ++i) {
            View v = _multiplaneWrap.getChildAt(i);
            if (v instanceof IHandleScrollChange) {
                ((IHandleScrollChange) v).onScrollChanged(y, dy, percentY);
            }
        }
    }

    private void notifyModulesOfScroll(int scrollPositionY) {
        // Every module view in the list receives the raw scroll y, even when there is no
        // multiplane layer.
        for (int i = 0; i < _moduleList.getChildCount(); ++i) {
            View v = _moduleList.getChildAt(i);
            if (v instanceof BaseRenderingModuleView) {
                ((BaseRenderingModuleView) v).onScrollPositionChange(scrollPositionY);
            }
        }
    }

    @Override
    protected boolean logAnalyticsOnResume() {
        // Page tracking happens in trackContentPage once the page loads, so the base class's
        // tracking on resume is turned off.
        return false;
    }
}
