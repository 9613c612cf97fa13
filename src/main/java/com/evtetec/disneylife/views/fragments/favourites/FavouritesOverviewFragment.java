/*
 * Shows the user's favourites in four content tabs, with a row of server-recommended items under
 * each tab's favourites. queryFavourites fetches favourites into a static list that all instances
 * share. buildHorizonPage groups that list by item model type into one module per content type
 * name. setSelectedTab renders the current tab's module or the empty view, and updateViews then
 * requests recommendations for that tab. A static listener list lets other code report a deleted
 * favourite; onFavouritesDeleted prunes the shared list and rebuilds. The refresh flag decides
 * whether onResume refetches or reuses the cached list. initTabs must run from onViewCreated
 * before any tab is selected.
 */
package com.evtetec.disneylife.views.fragments.favourites;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.HorizonApp;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.analytics.CTOPageIdSource;
import com.evtetec.disneylife.managers.analytics.CTOPageNames;
import com.evtetec.disneylife.managers.analytics.OmniturePageNames;
import com.evtetec.disneylife.managers.authentication.AuthManager;
import com.evtetec.disneylife.rendering.RenderingEngine;
import com.evtetec.disneylife.rendering.RenderingHelper;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.views.controls.ProgressIndicator;
import com.evtetec.disneylife.views.controls.SelectableRoundImageView;
import com.evtetec.disneylife.views.controls.rendering.BaseRenderingModuleView;
import com.evtetec.disneylife.views.fragments.BaseAnalyticsFragment;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.ModuleType;
import com.evtetec.horizonhttp.datamodel.items.AlbumItemModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.BookItemModel;
import com.evtetec.horizonhttp.datamodel.items.FavouritesItemModel;
import com.evtetec.horizonhttp.datamodel.items.MovieItemModel;
import com.evtetec.horizonhttp.datamodel.items.ShowItemModel;
import com.evtetec.horizonhttp.datamodel.modules.BaseModuleModel;
import com.evtetec.horizonhttp.datamodel.modules.CallbackBodyModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

/** Favourites Screen that displays the user's saved content **/
public class FavouritesOverviewFragment extends BaseAnalyticsFragment implements FavouritesListener {

	private static final String TAG = FavouritesOverviewFragment.class.getSimpleName();
	/**
	 * Recommendation type sent in every recommendations request body.
	 */
	private static final String REC_TYPE = "popular";
	/**
	 * Base number of recommendations requested; getLimit adds the tab's favourite count so that,
	 * after already-favourited items are filtered out, this many can still remain.
	 */
	private static final int DEFAULT_RECOMMENDED_SIZE = 10;

	/**
	 * Static, so it is shared by all instances and outlives each fragment; getFavouriteItems hands
	 * out this same list, so callers see later changes.
	 */
	private static ArrayList<FavouritesItemModel> _favouriteItems = new ArrayList<>();
	/**
	 * Receivers of triggerFavouritesListeners; onCreate empties it before this fragment registers.
	 */
	private static ArrayList<FavouritesListener> _favouritesListeners = new ArrayList<>();

	/**
	 * Null until a page build or an empty fetch picks MOVIES; the tab click handlers call equals
	 * on it.
	 */
	private FavouritesTab _currentTab;
	/**
	 * Maps a content type name to the module of favourites for that tab; a type gets an entry only
	 * when it has at least one item.
	 */
	private HashMap<String, BaseModuleModel> _modulesMap = new HashMap<>();

	@InjectView(R.id.empty_favourites_content)
	private LinearLayout _emptyFavouritesContent;

	@InjectView(R.id.content_module_list)
	private LinearLayout _moduleList;

	@InjectView(R.id.empty_favourites_image)
	private NetworkImageView _emptyFavouritesImage;

	@InjectView(R.id.empty_favourites_text_title)
	private TextView _emptyFavouritesTitle;

	@InjectView(R.id.empty_favourites_text_subtitle)
	private TextView _emptyFavouritesSub;

	@InjectView(R.id.module_progress_overlay)
	private ProgressIndicator _recommendedProgressIndicator;

	@InjectView(R.id.moviesButton)
	private SelectableRoundImageView moviesButton;

	@InjectView(R.id.showsButton)
	private SelectableRoundImageView showsButton;

	@InjectView(R.id.musicButton)
	private SelectableRoundImageView musicButton;

	@InjectView(R.id.booksButton)
	private SelectableRoundImageView booksButton;

	/**
	 * Created in initTabs and compared by key through FavouritesTab.equals, so a new instance with
	 * the same key counts as the same tab.
	 */
	FavouritesTab MOVIES;
	FavouritesTab SHOWS;
	FavouritesTab MUSIC;
	FavouritesTab BOOKS;

	@Inject
	private RenderingEngine _renderEngine;

	/**
	 * When true, the next createHorizonPage refetches from the server; it starts true so the first
	 * resume fetches, and it is set again on pause and when a deletion changes the list.
	 */
	private boolean _favouritesRefreshNeeded = true;

	private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

	@Override
	protected String getAnalyticsPageName() {
		return CTOPageNames.FAVOURITES;
	}

	@Override
	protected String getOmnitureAnalyticsPageName() {
		return OmniturePageNames.FAVOURITES;
	}

	@Override
	protected CTOPageIdSource getAnalyticsPageSource(){
		return CTOPageIdSource.Favourites;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		// Drops every registered listener, including those of other instances, so after the next
		// line this fragment is the only listener until others add themselves.
		if(_favouritesListeners.size() > 0) {
			_favouritesListeners.clear();
		}

		FavouritesOverviewFragment.addFavouritesListener(this);
	}

	@Override
	public @Nullable
	View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_favourites_overview, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initTabs();
	}

	@Override
	protected String getHeaderName() {
		return MessageHelper.getLocalizedString(getString(R.string.favourites));
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		createHorizonPage();
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		// Forces a fresh fetch on the next resume, since favourites may change while the fragment
		// is hidden.
		_favouritesRefreshNeeded = true;

	}

	private void createHorizonPage() {
		Log.d(TAG, "createHorizonPage _favouritesRefreshNeeded: " + _favouritesRefreshNeeded);
		// With no refresh needed, the page is rebuilt from the cached static list with no network
		// call; the flag is reset below either way, so a second call with no pause or deletion in
		// between uses the cache.
		if (!_favouritesRefreshNeeded) {
			buildHorizonPage(_favouriteItems);
		} else {
			queryFavourites();
		}

		_favouritesRefreshNeeded = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Unregisters so that triggerFavouritesListeners no longer reaches this fragment.
		FavouritesOverviewFragment.removeFavouritesListener(this);
	}


	@Override
	public void onFavouritesDeleted(String itemId) {
		Log.d(TAG, " onFavouritesDeleted() _currentTab " + (_currentTab != null ? _currentTab.getKey() : null));

		if(_currentTab != null) {
			// The branch depends on the selected tab, not on the item type. Show and album
			// favourites are parent entries whose favouritedContent holds the individually
			// favourited children, so the id is looked for among those children. For movies and
			// books the id is matched against the parent item itself.
			if(_currentTab.getKey().equals(ModuleContentType.Show.getName()) || _currentTab.getKey().equals(ModuleContentType.Album.getName())) {
				for (int i = 0; i < _favouriteItems.size(); i++) {
					for ( BaseItemModel item : _favouriteItems.get( i ).favouritedContent ) {
						if (item.getId().equals(itemId)) {
							_favouritesRefreshNeeded = true;
							// The break right after the removal ends the for-each over this child
							// list before it moves on; the outer loop still checks the remaining
							// parents.
							_favouriteItems.get( i ).favouritedContent.remove(item);
							break;
						}
					}
				}
			} else {
				for (int i = 0; i < _favouriteItems.size(); i++) {
					if (itemId.equals(_favouriteItems.get(i).itemModel.getId())) {
						Log.d(TAG, " onFavouritesDeleted() name " + _favouriteItems.get(i).itemModel.getName());
						_favouriteItems.remove(i);
						_favouritesRefreshNeeded = true;
						break;
					}
				}
			}
		}

		// The shared list is pruned even when the UI is inactive; onPause has already set the
		// flag, so the next resume refetches.
		if (!isFragmentUIActive())
			return;

		// After a match the flag is true, so this refetches; with no match it rebuilds from the
		// cache.
		createHorizonPage();
	}

	private void queryFavourites() {
		showProgressIndicator();
		_authManager.getFavoritesContent(new AuthManager.FavoritesContentListener() {
			@Override
			public void onFavoritesContent(List<FavouritesItemModel> itemModelList) {
				hideProgressIndicator();
				_favouriteItems.clear();
				// The contents are replaced in place rather than the reference, so the list
				// returned by getFavouriteItems stays current.
				_favouriteItems.addAll( itemModelList );

				if ( _favouriteItems == null || _favouriteItems.size() == 0 ) {
					// The modules of the favourites there were before go, or the last one removed stays shown.
					_modulesMap.clear();
					// Even with no favourites, a tab is selected so that the empty view and the
					// recommendations still appear.
					if(_currentTab == null) {
						setSelectedTab(MOVIES);
					} else {
						setSelectedTab(_currentTab);
					}
				}
				else {
					buildHorizonPage(_favouriteItems);
				}
			}
		});
	}

	private void selectTab(FavouritesTab tab) {
		// Show the content associated with that tab.
		setSelectedTab(tab);

		// Only tab switches made by the user are tracked; selections made during page builds call
		// setSelectedTab directly.
		horizonApp.getAnalyticsManager().trackFavouriteTabSelect(tab.getKey());
	}

	private void setSelectedTab(FavouritesTab tab) {
		// Stored before the UI check, so a later rebuild reuses this tab even when the views
		// weren't ready.
		_currentTab = tab;

		if (!isFragmentUIActive())
			return;

		moviesButton.setVisibility(View.VISIBLE);
		showsButton.setVisibility(View.VISIBLE);
		musicButton.setVisibility(View.VISIBLE);

		moviesButton.setBackgroundResource(moviesButton.getSelectableImageBackground(tab.equals(MOVIES)));
		showsButton.setBackgroundResource(showsButton.getSelectableImageBackground(tab.equals(SHOWS)));
		musicButton.setBackgroundResource(musicButton.getSelectableImageBackground(tab.equals(MUSIC)));

		// The books button is shown and highlighted only for products other than the one compared
		// here; otherwise it keeps the visibility the layout gives it.
		if(!horizonApp.getProduct().equalsIgnoreCase("disney_life_ph")) {
			booksButton.setVisibility(View.VISIBLE);
			booksButton.setBackgroundResource(booksButton.getSelectableImageBackground(tab.equals(BOOKS)));
		}

		// A missing entry means there are no favourites of that type; both branches below then
		// reach updateViews, and a null module shows the empty view.
		BaseModuleModel module = _modulesMap.get(tab.getKey());

		if (module != null) {
			updateViews(module);
		}
		else {
			updateViews(null);
		}
	}

	public static void addFavouritesListener(FavouritesListener listener) {
		// Registering the same listener twice has no effect.
		if (!_favouritesListeners.contains(listener)) {
			_favouritesListeners.add(listener);
		}

	}

	public static void removeFavouritesListener(FavouritesListener listener) {
		_favouritesListeners.remove(listener);
	}

	public static void triggerFavouritesListeners(String id) {

		// Each non-null listener receives the same id, in registration order.
		for (FavouritesListener listener : _favouritesListeners) {
			if (listener != null) {
				listener.onFavouritesDeleted(id);
			}
		}
	}


	private void initTabs() {
		Log.d(TAG, "initTabs" );

		// These keys are the same content type names used as _modulesMap keys and in the
		// recommendations request.
		MOVIES      = new FavouritesTab(ModuleContentType.Movie.getName());
		SHOWS       = new FavouritesTab(ModuleContentType.Show.getName());
		MUSIC       = new FavouritesTab(ModuleContentType.Album.getName());
		BOOKS       = new FavouritesTab(ModuleContentType.Book.getName());

		moviesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicking the tab that is already selected does nothing, which avoids a
				// re-render, a duplicate analytics event and another recommendations request.
				if(!_currentTab.equals(MOVIES))
					selectTab(MOVIES);
			}
		});

		showsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!_currentTab.equals(SHOWS))
					selectTab(SHOWS);
			}
		});

		musicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!_currentTab.equals(MUSIC))
					selectTab(MUSIC);
			}
		});

		booksButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!_currentTab.equals(BOOKS))
					selectTab(BOOKS);
			}
		});
	}

	/***
	 *  Separate favourites by content type (movie, show, album, book)
	 *  Put the content in the appropriate tabs and build a horizon page for the content
	 */
	private void buildHorizonPage(List<FavouritesItemModel> favouriteItems) {
		Log.d(TAG, "buildHorizonPage" );

		// Cleared first so that a type whose last favourite was removed gets no module.
		_modulesMap.clear();

		List<BaseItemModel> movieItems = new ArrayList<>();
		List<BaseItemModel> showItems = new ArrayList<>();
		List<BaseItemModel> albumItems = new ArrayList<>();
		List<BaseItemModel> bookItems = new ArrayList<>();

		for ( FavouritesItemModel favouriteItem : favouriteItems ) {
			if (favouriteItem.itemModel instanceof MovieItemModel) {
				movieItems.add( favouriteItem.itemModel );
			}
			else if ( favouriteItem.itemModel instanceof ShowItemModel ) {
				// Show and album parents count only while they still have favourited children;
				// after the only favourited episode of a show is deleted, the show leaves the
				// Shows tab.
				if ( favouriteItem.favouritedContent.size() > 0 ) {
					showItems.add(favouriteItem.itemModel);
				}
			}
			else if ( favouriteItem.itemModel instanceof AlbumItemModel ) {
				if ( favouriteItem.favouritedContent.size() > 0 ) {
					albumItems.add( favouriteItem.itemModel );
				}
			}
			else if(favouriteItem.itemModel instanceof BookItemModel) {
				bookItems.add(favouriteItem.itemModel);
			}
		}

		// For example, two movies and one book give entries for Movie and Book only, so the Shows
		// and Music tabs show the empty view.
		if(movieItems.size() > 0)
			_modulesMap.put(ModuleContentType.Movie.getName(), buildBaseModule(movieItems, ModuleContentType.Movie.getName(), false));
		if(showItems.size() > 0)
			_modulesMap.put(ModuleContentType.Show.getName(), buildBaseModule(showItems, ModuleContentType.Show.getName(), false));
		if(albumItems.size() > 0)
			_modulesMap.put(ModuleContentType.Album.getName(), buildBaseModule(albumItems, ModuleContentType.Album.getName(), false));
		if(bookItems.size() > 0)
			_modulesMap.put(ModuleContentType.Book.getName(), buildBaseModule(bookItems, ModuleContentType.Book.getName(), false));

		// Keeps the user's tab across rebuilds, with Movies as the default on the first build.
		if(_currentTab == null) {
			setSelectedTab(MOVIES);
		} else {
			setSelectedTab(_currentTab);
		}
	}

	/**
	 *
	 * @param modelItems
	 * @param contentType
	 * @param recommended
	 * @return A horizon module model built from the given items. The title is only included for recommended modules.
	 */
	private BaseModuleModel buildBaseModule(List<BaseItemModel> modelItems, String contentType, boolean recommended) {

		// Returns null when there is no context, because getString below needs an attached
		// fragment.
		if(getContext() == null) {
			return null;
		} else {
			String title = MessageHelper.getLocalizedString(getString(R.string.recommendedFavourites)).isEmpty() ? MessageHelper.getLocalizedString(getString(R.string.recommendedFavourites)) : MessageHelper.getLocalizedString(getString(R.string.recommendedFavourites));
			// Favourites modules carry no title; only recommended modules do.
			if(!recommended) {
				title = "";
			}
			// The last argument is empty for recommendations, "favoriteParent" for show and album
			// favourites whose items are parents, and "favorite" for movies and books.
			return RenderingHelper.createBaseModule(modelItems, contentType, title, ModuleType.Browse.getName(), recommended ? "" : contentType.equals(ModuleContentType.Show.getName()) || contentType.equals(ModuleContentType.Album.getName())? "favoriteParent" : "favorite" );
		}
	}

	/**
	 * Appends rather than replaces, so the favourites module comes first and the recommendation
	 * row is added after it in the same list.
	 */
	private void renderPage(BaseModuleModel moduleModel, LinearLayout moduleList){
		// Generate view from rendering engine factory based upon type
		BaseRenderingModuleView renderView = _renderEngine.createModuleFromModel(moduleModel, moduleList, _handleModuleActions);

		// When the engine returns no view, nothing is added.
		if (renderView != null) {
			moduleList.addView(renderView);
		}
	}

	private void updateViews(BaseModuleModel module) {
		// Also clears the previous tab's recommendation row.
		_moduleList.removeAllViews();

		if(module != null && module.getItems().size() > 0) {
			_emptyFavouritesContent.setVisibility(View.GONE);
			renderPage(module, _moduleList);
		}else{
			Log.d(TAG, "updateViews no items");
			showEmptyFavouritesView();
		}

		//Get recommended modules
		requestRecommendedFavourites(_currentTab.getKey());
	}

	private void requestRecommendedFavourites(final String contentType) {
		Log.d(TAG, "requestRecommendedFavourites, contentType: " + contentType + " currentTab: " + _currentTab.getKey());
		//Cleanup contentType
		final String type = contentType.substring(0, 1).toUpperCase() + contentType.substring(1);

		//Fill ArrayList of content types
		ArrayList<String> types = new ArrayList<>();
		// Only the first character is upper-cased, so a key such as "album" is sent as "Album";
		// the key must be non-empty for the substring calls.
		types.add(type);

		//Create request body
		CallbackBodyModel body = new CallbackBodyModel();
		// A tab holding 3 favourites asks for 10 + 3 = 13 items.
		body.setLimit(getLimit(contentType));
		body.setRecommendationType(REC_TYPE);
		body.setContentTypes(types);

		_recommendedProgressIndicator.setTransparentProgressBackground(true);
		_recommendedProgressIndicator.start();

		//Do request
		HorizonApp.getInstance().getHttpClient().getRecommendedFavourites(body, new Response.Listener<ArrayList<BaseItemModel>>() {
					@Override
					public void onResponse(ArrayList<BaseItemModel> recommendedItems) {
						_recommendedProgressIndicator.stop();

						// A response for a tab the user has since left is dropped after stopping
						// the indicator, so recommendations never appear under another tab's
						// favourites.
						if(!_currentTab.getKey().equals(contentType)) {
							return;
						}

						//Render recommended favourites
						if (recommendedItems != null && recommendedItems.size() != 0) {
							createRecommenderHorizonPage(recommendedItems, contentType);
						}
					}
				},
				new Response.Listener<HorizonHttpError>() {
					@Override
					public void onResponse(HorizonHttpError horizonHttpError) {
						// The indicator is stopped only when the error object carries an
						// underlying error.
						if (horizonHttpError != null && horizonHttpError.getError() != null) {
							Log.e(TAG, "getRecommendedFavourites error", horizonHttpError.getError());
							_recommendedProgressIndicator.stop();
						}
					}
				});
	}

	private int getLimit(String contentType){
		if(_modulesMap != null && _modulesMap.get(contentType) != null) {
			// Counts the favourites already shown for this type, since those may come back among
			// the recommendations and be filtered out.
			return DEFAULT_RECOMMENDED_SIZE + _modulesMap.get(contentType).getItems().size();
		} else {
			return DEFAULT_RECOMMENDED_SIZE;
		}
	}

	private void createRecommenderHorizonPage(List<BaseItemModel> recommendedItems, String contentType) {

		//Filter items in recommendedItems out who have matching Ids with items already saved to favourites
		if(_modulesMap != null && _modulesMap.get(contentType) != null) {
			// For each favourite, at most one matching recommendation is removed, and the break
			// right after removal stops iterating the list that was just changed.
			for (BaseItemModel favItem : _modulesMap.get(contentType).getItems()) {
				for(BaseItemModel recItem : recommendedItems) {
					if(favItem.getId().equals(recItem.getId())) {
						recommendedItems.remove(recItem);
						break;
					}
				}
			}
		}

		if(recommendedItems.size() > 0) {
			try {
				// Caps the row at 10 items; for example, 13 remaining recommendations become the
				// first 10, copied into a new list apart from the response list.
				if(recommendedItems.size() >= 10) {
					recommendedItems = new ArrayList<>(recommendedItems.subList(0, 10));
					renderPage(buildBaseModule(recommendedItems, contentType, true), _moduleList);
				}else {
					renderPage(buildBaseModule(recommendedItems, contentType, true), _moduleList);
				}
			} catch (IndexOutOfBoundsException e) {
				Log.d(TAG, "recommended favorites exception: " + e);
			}
		}
	}

	/**
	 * Renders out a message and an image to allow user to understand they need to favourite content in order to see it in Favourites
	 */
	private void showEmptyFavouritesView() {
		String noFav = MessageHelper.getLocalizedString(getString(R.string.noFavouritesYet));
		String lookAtIcon = MessageHelper.getLocalizedString(getString(R.string.lookForIconFavourites));

		_emptyFavouritesContent.setVisibility(View.VISIBLE);

		// The icon URL is looked up by key in the config's image map and then resized using the
		// album image type.
		String url = horizonApp.getOldConfig().getImages().get("ic_favorite_inactive_white");
		url = ImageAPIHelper.resizeImageUrlForType(url, ModuleContentType.Album);

		_emptyFavouritesImage.setImageUrl(url, horizonApp.getImageLoader());
		_emptyFavouritesTitle.setText(noFav);
		_emptyFavouritesSub.setText(lookAtIcon);
	}

	/**
	 * Returns the live shared list, not a copy.
	 */
	public static ArrayList<FavouritesItemModel> getFavouriteItems() {
		return _favouriteItems;
	}


	/**
	 * A tab is identified only by its content type key.
	 */
	class FavouritesTab {

		String key;
		BaseModuleModel baseModuleModel;

		public FavouritesTab(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		/**
		 * Two tabs are equal when both are exactly FavouritesTab with equal keys, so a _currentTab
		 * from an earlier initTabs still matches the newly created tab with the same key.
		 */
		@Override
		public boolean equals(Object buttonInfo) {

			if(buttonInfo == null) {
				return false;
			} else {
				if (buttonInfo.getClass() == FavouritesTab.class) {
					return ((FavouritesTab) buttonInfo).key.equals(this.key);
				} else {
					return false;
				}
			}
		}
	}

	@Override
	public boolean handleBackPressed() {
		// Records the cancel-favourites-flow event before the base class handles the back press.
		horizonApp.getAnalyticsManager().trackCancelUserFlowFavorites();
		return super.handleBackPressed();
	}
}
