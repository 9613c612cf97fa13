/*
 * Runs content searches and renders the results as browse modules inside a reused content-page
 * layout. It falls back to the popular page when the query is empty or matches nothing. doSearch
 * sends the query, and a reply with items goes to createHorizonPage, which sorts the items by
 * model class into modules that getBaseModule builds and renderPage draws. loadMostPopularPage
 * first adds no-results labels, then feeds popular items through the same path with _isPopular
 * set. A request counter shared by both reply listeners discards replies from superseded searches.
 * Lifecycle hooks report analytics, rerun the stored query on resume and fire the search exit
 * listeners on stop unless a result was clicked.
 */
package com.evtetec.disneylife.views.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.NavigationManager;
import com.evtetec.disneylife.managers.analytics.CTOPageIdSource;
import com.evtetec.disneylife.managers.analytics.CTOPageNames;
import com.evtetec.disneylife.managers.analytics.OmniturePageNames;
import com.evtetec.disneylife.rendering.RenderingEngine;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.disneylife.views.controls.rendering.BaseRenderingModuleView;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.ModuleType;
import com.evtetec.horizonhttp.datamodel.config.LocalizedMessage;
import com.evtetec.horizonhttp.datamodel.items.AlbumItemModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.BookItemModel;
import com.evtetec.horizonhttp.datamodel.items.CharacterItemModel;
import com.evtetec.horizonhttp.datamodel.items.MovieItemModel;
import com.evtetec.horizonhttp.datamodel.items.ShowItemModel;
import com.evtetec.horizonhttp.datamodel.modules.BaseModuleModel;
import com.evtetec.horizonhttp.datamodel.modules.HorizonPage;
import com.evtetec.horizonhttp.datamodel.modules.HorizonSearchResultsPage;
import com.evtetec.horizonhttp.errors.HorizonHttpError;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class SearchFragment extends BaseAnalyticsFragment {

    private static final String TAG = SearchFragment.class.getSimpleName();
    /**
     * Keys looked up through MessageHelper. The popular one prefixes module titles when the page
     * shows popular content instead of matches.
     */
    private static final String POPULAR_KEY = "popular";
    private static final String NO_RESULTS_HEADER_KEY = "no_search_results";
    private static final String NO_RESULTS_DESCRIPTION_KEY = "sorry_didnt_find_anything";

    @Inject
    private RenderingEngine _renderEngine;

    /**
     * Receives both the no-results labels and the rendered modules; resetView empties it before
     * each search.
     */
    @InjectView(R.id.content_module_list)
    private LinearLayout _moduleList;

    @InjectView(R.id.no_results_header)
    private TextView _noResultsHeader;

    @InjectView(R.id.no_results_description)
    private TextView _noResultsDescription;

    // If the user clicks an item, onStop should not invoke the search exit listeners
    private boolean _searchResultClicked = false;
    /**
     * Last non-empty query passed to doSearch. onResume reruns it and the analytics calls report
     * it; an empty query leaves it unchanged.
     */
    private String _query;
    /**
     * Item count of the last page passed to createHorizonPage, including items of kinds that get
     * no module; it stays 0 until a page arrives.
     */
    private int _searchResultItemSize = 0;

    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    /**
     * Set just before createHorizonPage so that getBaseModule knows whether to prefix module
     * titles: true for the popular fallback, false for real matches.
     */
    private boolean _isPopular = false; // is this a popular page or not
    /**
     * Generation counter: doSearch bumps it and each reply listener compares its captured copy, so
     * only the latest request can change the view. Example: searches for "a" then "ab" take ids 1
     * and 2, and a late reply for "a" sees 1 != 2 and is dropped.
     */
    private int _searchRequestId = 0;

    @Override
    protected String getAnalyticsPageName() {
        return CTOPageNames.SEARCH;
    }

    @Override
    protected String getOmnitureAnalyticsPageName() {
        return OmniturePageNames.SEARCH;
    }

    @Override
    protected CTOPageIdSource getAnalyticsPageSource() {
        return CTOPageIdSource.Search;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_contentpage, container, false); // Reuse content page frag
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        horizonApp.getAnalyticsManager().trackSearchAbandon(_query, _searchResultItemSize);
    }

    public int getSearchResults() {
        return _searchResultItemSize;
    }

    public String getQuery() {
        return _query;
    }

    /**
     * Set to true by the code that opens a result, so the next onStop skips the exit listeners;
     * onResume clears it again.
     */
    public void setSearchResultClicked(boolean searchResultClicked) {
        _searchResultClicked = searchResultClicked;
    }

    @Override
    public void onStop() {
        // Reported on every stop with whatever query and count are current, whether or not a
        // result was clicked.
        horizonApp.getAnalyticsManager().trackSearchAbandon(_query, _searchResultItemSize);
        if (!_searchResultClicked){
            NavigationManager.invokeSearchExitListeners();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared so that, after returning from a clicked result, leaving search some other way
        // fires the exit listeners again.
        _searchResultClicked = false;

        // On first display _query is null, so nothing loads until doSearch is called from outside;
        // after that, each resume repeats the last query and sends the request again.
        if ((_query != null) && (!StringUtils.isEmpty(_query))){
            MainActivity.getInstance().showSearchTitle(_query);
            doSearch(_query);
        }
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    private void resetView(){
        if (_moduleList != null) {
            _moduleList.removeAllViews();
        }
    }

    /**
     * Clears the list and claims a new request id. A null or empty query goes to the popular page;
     * any other query is sent as a search. A reply with items renders as modules, while a null
     * page or an empty item list also falls back to the popular page under the same id.
     */
    public void doSearch(String query){
        resetView();
        // Incremented before the empty check, so clearing the query also discards any pending
        // search reply.
        final int requestId = ++_searchRequestId;

        // an empty query shows the most popular page
        if (query == null || StringUtils.isEmpty(query)) {
            loadMostPopularPage();
            return;
        }

        horizonApp.getAnalyticsManager().trackSearchTriggered(query);
        // Stored only for non-empty queries, so an empty query keeps the previous value for
        // onResume and analytics.
        _query = query;
        showProgressIndicator();
        horizonApp.getHttpClient().search(query, new Response.Listener<HorizonSearchResultsPage>() {
            @Override
            public void onResponse(HorizonSearchResultsPage horizonSearchResultsPage) {
                //check if alive and view visible
                if (!isFragmentUIActive() || requestId != _searchRequestId) {
                    return;
                }
                if (horizonSearchResultsPage != null) {
                    List<BaseItemModel> items = horizonSearchResultsPage.getItems();
                    if (items != null && !items.isEmpty()) {
                        // Must be set before createHorizonPage, because getBaseModule reads it to
                        // decide on the title prefix.
                        _isPopular = false;
                        createHorizonPage(items);
                        trackAnalyticsPageNav(OmniturePageNames.SEARCH_RESULTS, getOmnitureAnalyticsPageName(), getAnalyticsPageSource());
                    }
                    else {
                        // loadMostPopularPage captures _searchRequestId, which still equals
                        // requestId here, so the fallback stays tied to this search.
                        loadMostPopularPage();
                    }
                }
                else {
                    loadMostPopularPage();
               }

                hideProgressIndicator();
            }
        }, new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(HorizonHttpError horizonHttpError) {
                // Errors only log and hide the indicator; the list stays as empty as resetView
                // left it.
                horizonHttpError.printStackTrace();
                hideProgressIndicator();
            }
        });
    }

    /**
     * Groups items by model class into one Browse module per non-empty kind, always in the order
     * movie, show, book, album, character, then renders the page and reports the response.
     * Example: 3 movies, 1 book and 2 items of another class give _searchResultItemSize 6 and two
     * modules, Movie then Book; the other 2 items are counted but not shown.
     */
    private void createHorizonPage(List<BaseItemModel> items) {
        _searchResultItemSize = items.size();
        HorizonPage searchResultHorizonPage = new HorizonPage();
        List<BaseModuleModel> baseModuleList = new ArrayList<>();
        List<BaseItemModel> movieList = new ArrayList<>();
        List<BaseItemModel> showList = new ArrayList<>();
        List<BaseItemModel> bookList = new ArrayList<>();
        List<BaseItemModel> albumList = new ArrayList<>();
        List<BaseItemModel> characterList = new ArrayList<>();

        // Iterate all Items from model to associate movies, shows, etc. into their own lists
        for (BaseItemModel item : items) {
            if (item instanceof MovieItemModel) {
                movieList.add(item);
            }

            if (item instanceof ShowItemModel) {
                showList.add(item);
            }

            if (item instanceof BookItemModel) {
                bookList.add(item);
            }

            if (item instanceof AlbumItemModel) {
                albumList.add(item);
            }

            if (item instanceof CharacterItemModel) {
                characterList.add(item);
            }
        }

        // only add to module list if there are Items in the list
        // Add movie module if there are items to show
        if (movieList.size() > 0) {
            baseModuleList.add(getBaseModule(movieList, ModuleContentType.Movie.getName()));
        }

        if (showList.size() > 0) {
            baseModuleList.add(getBaseModule(showList, ModuleContentType.Show.getName()));
        }

        if (bookList.size() > 0) {
            baseModuleList.add(getBaseModule(bookList, ModuleContentType.Book.getName()));
        }

        if (albumList.size() > 0) {
            baseModuleList.add(getBaseModule(albumList, ModuleContentType.Album.getName()));
        }

        if (characterList.size() > 0) {
            baseModuleList.add(getBaseModule(characterList, ModuleContentType.Character.getName()));
        }

        // Now that we have the whole list, render page.
        searchResultHorizonPage.setItems(baseModuleList);
        renderPage(searchResultHorizonPage);

        // Track both popular searches
        horizonApp.getAnalyticsManager().trackSearchResponse(_query, _searchResultItemSize, _isPopular);
    }

    /**
     * Builds one Browse-type module for a content type name. The type name supplies the content
     * type, type, logo icon key and title key. The title is the localized type title, prefixed
     * with the localized popular word and a space when _isPopular is set.
     */
    private BaseModuleModel getBaseModule(List<BaseItemModel> items, String type) {
        String titleIcon = ModuleContentType.toTitleIconKey(type);
        BaseModuleModel baseModuleModel = new BaseModuleModel();

        baseModuleModel.setModuleContentTypeString(type);
        LocalizedMessage localizedString = MessageHelper.getLocalizedMessage(ModuleContentType.toTitleKey(type));

        if(_isPopular) {//prepend the popular
            baseModuleModel.setName(MessageHelper.getLocalizedString(POPULAR_KEY) + " " + MessageHelper.getLocalizedString(localizedString));
        } else {
            baseModuleModel.setName(MessageHelper.getLocalizedString(localizedString));
        }
        baseModuleModel.setItems(items);
        baseModuleModel.setType(type);
        baseModuleModel.setLogoImage(titleIcon);
        baseModuleModel.setModuleTypeString(ModuleType.Browse.getName());
        return baseModuleModel;
    }

    /**
     * Requests the popular page under the current request id without incrementing it, so the
     * request belongs to whichever doSearch call triggered it.
     */
    private void loadMostPopularPage() {
        final int requestId = _searchRequestId;
        horizonApp.getHttpClient().getPopularPage(new Response.Listener<HorizonSearchResultsPage>() {
            @Override
            public void onResponse(HorizonSearchResultsPage horizonSearchResultsPage) {
                if (!isFragmentUIActive() || requestId != _searchRequestId) {
                    return;
                }
                if (horizonSearchResultsPage != null) {
                    //we are loading the most popular page so we want tell the user that we can't find what they were looking for
                    addNoResultsHeader(MessageHelper.getLocalizedString(NO_RESULTS_HEADER_KEY), _noResultsHeader);
                    addNoResultsHeader(MessageHelper.getLocalizedString(NO_RESULTS_DESCRIPTION_KEY), _noResultsDescription);

                    List<BaseItemModel> items = horizonSearchResultsPage.getItems();

                    if (items != null && !items.isEmpty()) {
                        _isPopular = true;
                        createHorizonPage(items);
                    }
                }

                hideProgressIndicator();
            }
        }, new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(HorizonHttpError horizonHttpError) {
                Log.d(TAG, "error on popular page " + horizonHttpError);
                hideProgressIndicator();
            }
        });
    }


    /**
     * Asks the rendering engine to build views for the page's modules, with _moduleList as parent
     * and _handleModuleActions as the action handler. Each view is then appended in order after
     * any labels already in the list.
     */
    private void renderPage(HorizonPage horizonPage) {
        List<BaseRenderingModuleView> renderingModules= _renderEngine.createModulesFromModel(horizonPage.getItems(), _moduleList, null, _handleModuleActions);
        for (BaseRenderingModuleView m : renderingModules){
            _moduleList.addView(m);
        }
    }

    /*
    We need two labels to start with, one the main title call, and then one for additional information.
     */
    private void addNoResultsHeader(String title, TextView textView) {
        // A view can have only one parent, and Android's addView throws if the child already has
        // one. The labels come from the inflated layout and are moved into the list on each
        // popular fallback.
        if (textView.getParent() != null) {
            ((ViewGroup) textView.getParent()).removeView(textView);
        }
        _moduleList.addView(textView);
        textView.setGravity(Gravity.CENTER);
        textView.setVisibility(View.VISIBLE);
        textView.setText(title);
    }
}
