/*
 * Keeps the favourite item ids of one profile in memory and turns them into displayable content.
 * loadFavoriteIdsForProfile resets the ids, records the profile and fetches its ids.
 * toggleFavorite changes the local list first and then tells the server. getFavoritesContent
 * fetches items for the ids. If any are episodes or songs, a second request fetches their parent
 * shows or albums and nests each child under its parent. _favoritesIds and _profileId are shared
 * by all of these. _favoritesIds starts as the static EMPTY_FAVORITES sentinel, which is replaced
 * by a new list before any add and skipped on remove, so it is never mutated.
 */
package com.evtetec.disneylife.managers.authentication;

import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Response;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.EpisodeItemModel;
import com.evtetec.horizonhttp.datamodel.items.FavouritesItemModel;
import com.evtetec.horizonhttp.datamodel.items.SongItemModel;
import com.evtetec.horizonhttp.datamodel.profile.ProfileFavoritesResponseModel;
import com.evtetec.horizonhttp.datamodel.profile.SaveFavoriteResponseModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class UserFavorites {

    private static final String TAG = UserFavorites.class.getSimpleName();

    /**
     * Static and shared across instances. toggleFavorite checks for it by identity.
     */
    private static final List<String> EMPTY_FAVORITES = new ArrayList<>();

    private static final List<FavouritesItemModel> EMPTY_FAVORITES_CONTENT = new ArrayList<>();

    private HorizonAppBase _horizonApp = HorizonAppBase.getInstance();

    private List<String> _favoritesIds = EMPTY_FAVORITES;

    private String _profileId;
    /**
     * Lets an empty result be posted, so the listener is still called back asynchronously even
     * when no request is made.
     */
    private Handler _handler = new Handler();

    boolean isFavorite(String itemId) {
        return _favoritesIds.contains(itemId);
    }

    /**
     * The local list changes first and the server request carries the same add or remove
     * direction. A server failure is only logged, and the local change stays. Example: for an
     * absent id "x", the sentinel is replaced by a new list ["x"] and setFavorite is sent with
     * add=true.
     */
    void toggleFavorite(String itemId) {
        boolean addFavorite = !isFavorite(itemId);

        if (addFavorite) {
            if (_favoritesIds == EMPTY_FAVORITES) {
                _favoritesIds = new ArrayList<>();
            }
            _favoritesIds.add(itemId);
        } else {
            if (_favoritesIds != EMPTY_FAVORITES) {
                _favoritesIds.remove(itemId);
            }
        }

        Response.Listener<SaveFavoriteResponseModel> responseListener = new Response.Listener<SaveFavoriteResponseModel>() {
            @Override
            public void onResponse(SaveFavoriteResponseModel resp) {
                Log.d(TAG, "saveFavorite succeeded");
            }
        };

        Response.Listener<HorizonHttpError> errorListener = new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(HorizonHttpError errorResp) {
                Log.e(TAG, "saveFavorite failed: " + errorResp.getError());
            }
        };

        _horizonApp.getHttpClient().setFavorite(itemId, _profileId, addFavorite, responseListener, errorListener);
    }

    void loadFavoriteIdsForProfile(final String profileId, final UserFavoriteIdsListener listener) {
        // Until the response arrives, isFavorite returns false for every id. _profileId is
        // recorded here so that a late response for another profile is not stored.
        _favoritesIds = EMPTY_FAVORITES;
        _profileId = profileId;

        Response.Listener<ProfileFavoritesResponseModel> responseListener = new Response.Listener<ProfileFavoritesResponseModel>() {
            @Override
            public void onResponse(ProfileFavoritesResponseModel resp) {
                // Held only while this is still the loaded profile; the listener gets the list
                // either way.
                if (TextUtils.equals(profileId, _profileId)) {
                    _favoritesIds = resp.getFavorites();
                }

                if (listener != null) {
                    listener.onFavoriteIdsLoaded(resp.getFavorites());
                }
            }
        };

        // Load errors are ignored. The ids stay empty and the listener is not called.
        Response.Listener<HorizonHttpError> errorListener = new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(HorizonHttpError errorResp) {
            }
        };

        _horizonApp.getHttpClient().getProfileFavoritesIds(profileId, responseListener, errorListener);
    }

    /**
     * The listener is called without a null check, so it must be non-null. With no ids, an empty
     * result is posted and no request is sent.
     */
    void getFavoritesContent(final UserFavoritesContentListener listener) {
        if (_favoritesIds.isEmpty()) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFavoritesContentReady(EMPTY_FAVORITES_CONTENT);
                }
            });

            return;
        }

        Response.Listener<List<FavouritesItemModel>> responseListener = new Response.Listener<List<FavouritesItemModel>>() {
            @Override
            public void onResponse(List<FavouritesItemModel> resp) {
                final List<FavouritesItemModel> topLevelContent = resp;
                final List<FavouritesItemModel> childLevelContent = new ArrayList<>();

                // Episodes and songs are removed from the response list in place, so
                // topLevelContent, which is that same list, keeps only the other items. Example:
                // [movie A, episode E1, song T] leaves top as [A] and child as [E1, T].
                ListIterator<FavouritesItemModel> iterator = resp.listIterator();

                while (iterator.hasNext()) {
                    FavouritesItemModel favoritesItem = iterator.next();
                    BaseItemModel item = favoritesItem.itemModel;
                    if (item instanceof EpisodeItemModel || item instanceof SongItemModel) {
                        childLevelContent.add(favoritesItem);
                        iterator.remove();
                    }
                }

                // With no episodes or songs, the result is delivered after a single request.
                if (childLevelContent.isEmpty()) {
                    listener.onFavoritesContentReady(topLevelContent);
                } else {
                    getFavoritesContentSecondPass(topLevelContent, childLevelContent, listener);
                }
            }
        };

        // A first-pass failure delivers the shared empty list.
        Response.Listener<HorizonHttpError> errorListener = new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(HorizonHttpError errorResp) {

                //show nothing
                listener.onFavoritesContentReady(EMPTY_FAVORITES_CONTENT);
            }
        };

        _horizonApp.getHttpClient().getFavoritesContent(_favoritesIds, responseListener, errorListener);
    }

    /**
     * Collects distinct parent ids in first-seen order, skipping null ids. Episodes E1 and E2 of
     * show S produce the single id S.
     */
    private void getFavoritesContentSecondPass(final List<FavouritesItemModel> topLevelContent,
                                               final List<FavouritesItemModel> childLevelContent,
                                               final UserFavoritesContentListener listener) {

        List<String> parentIds = new ArrayList<>(childLevelContent.size());

        for (FavouritesItemModel favoritesItem : childLevelContent) {
            BaseItemModel item = favoritesItem.itemModel;

            String parentId = null;

            if (item instanceof EpisodeItemModel) {
                parentId = ((EpisodeItemModel) item).getShowId();
            } else if (item instanceof SongItemModel) {
                parentId = ((SongItemModel) item).getAlbumId();
            }

            if (parentId != null && !parentIds.contains(parentId)) {
                parentIds.add(parentId);
            }
        }

        Response.Listener<List<FavouritesItemModel>> responseListener = new Response.Listener<List<FavouritesItemModel>>() {
            @Override
            public void onResponse(List<FavouritesItemModel> parentLevelList) {
                // Each child goes under the first parent in the response with a matching id. A
                // child whose parent id is null or missing from the response is left out of the
                // result. Parents are appended after the top-level items. Continuing the example
                // gives [A, show S {E1}, album B {T}].
                for (FavouritesItemModel favoritesItem : childLevelContent) {
                    BaseItemModel childItem = favoritesItem.itemModel;

                    String parentId = null;

                    if (childItem instanceof EpisodeItemModel) {
                        parentId = ((EpisodeItemModel) childItem).getShowId();
                    } else if (childItem instanceof SongItemModel) {
                        parentId = ((SongItemModel) childItem).getAlbumId();
                    }

                    if (parentId == null) continue;

                    for (FavouritesItemModel parentItem : parentLevelList) {
                        String id = parentItem.itemModel.getId();
                        if (parentId.equals(id)) {
                            parentItem.favouritedContent.add(childItem);
                            break;
                        }
                    }
                }

                topLevelContent.addAll(parentLevelList);
                listener.onFavoritesContentReady(topLevelContent);
            }
        };

        // A second-pass failure also discards the top-level items from the first pass and delivers
        // the empty list.
        Response.Listener<HorizonHttpError> errorListener = new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(HorizonHttpError errorResp) {
                //return empty list
                listener.onFavoritesContentReady(EMPTY_FAVORITES_CONTENT);
            }
        };

        _horizonApp.getHttpClient().getFavoritesContent(parentIds, responseListener, errorListener);
    }

    interface UserFavoritesContentListener {
        void onFavoritesContentReady(List<FavouritesItemModel> favoritesContent);
    }

    interface UserFavoriteIdsListener {
        void onFavoriteIdsLoaded(List<String> favoritesIds);
    }

}
