/*
 * Gathers the signed-in user's state behind one object. The constructor builds one each of
 * ApiToken, UserSession, UserProfiles, UserDeviceId and UserFavorites, and most methods forward
 * straight to one of them. Beyond forwarding, it chains a profile refresh into an avatar fetch and
 * caches the avatars in _avatars, posts activity logs for the active profile, and ties favourites
 * to profile selection. Guice's @Singleton makes injection share one instance, so all callers see
 * the same token, session and cached avatars. ApiToken creates an Android Handler, so this class
 * must be constructed on a thread that has a Looper.
 */
package com.evtetec.disneylife.managers.authentication;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.Response;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.views.fragments.favourites.FavouritesOverviewFragment;
import com.evtetec.horizonhttp.datamodel.account.LogRequestModel;
import com.evtetec.horizonhttp.datamodel.account.LogResponseModel;
import com.evtetec.horizonhttp.datamodel.items.FavouritesItemModel;
import com.evtetec.horizonhttp.datamodel.profile.Avatar;
import com.evtetec.horizonhttp.datamodel.profile.ProfileModel;
import com.evtetec.horizonhttp.datamodel.session.SocialGuestModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@Singleton
public class AuthManager {
  public interface ProfilesRefreshListener {
    void onProfilesRefreshed(List<ProfileModel> profiles);
    void onProfilesError(HorizonHttpError error);
  }

  public interface AvatarLoadListener {
    void onAvatarLoaded(Avatar avatar);
    void onAvatarLoadError(HorizonHttpError error);
  }

  public interface FavoritesContentListener {
    void onFavoritesContent(List<FavouritesItemModel> favoritesContent);
  }

  public interface FavoriteIdsListener {
    void onFavoriteIdsLoaded(List<String> favoriteIds);
  }

  private static final String TAG = "AuthManager";

  private List<Avatar> _avatars;

  private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

  private ApiToken _apiToken;
  private UserSession _userSession;
  private UserProfiles _userProfiles;
  private UserDeviceId _userDeviceId;
  private UserFavorites _userFavorites;

  public AuthManager() {
    _apiToken = new ApiToken();
    _userSession = new UserSession();
    _userProfiles = new UserProfiles();
    _userDeviceId = new UserDeviceId();
    _userFavorites = new UserFavorites();
  }

  public boolean isSignedIn() {
    return _userSession.isSignedIn();
  }

  /**
   * Refresh requests from every caller go to the single ApiToken, so concurrent callers share one
   * HTTP request.
   */
  public void refreshApiToken(ApiToken.ApiTokenListener listener) {
    _apiToken.refreshApiToken(listener);
  }

  /**
   * Sign-in replaces the session from the social guest model as a whole, while each process method
   * below overwrites a single session field.
   */
  public void processSessionUpdateFromSignIn(SocialGuestModel social) {
    _userSession.setSession(social);
  }

  public void processCsgSessionUpdate(String csgSessionId) {
    _userSession.setCsgSessionId(csgSessionId);
  }

  public void processSubscriptionStatusUpdate(String subscriptionStatus) {
    _userSession.setSubscriptionStatus(subscriptionStatus);
  }

  public void processAccountTypeUpdate(String accountType){
    _userSession.setAccountType(accountType);
  }

  public void processCsgViewingPlanId(String csgViewingPlanId) {
    _userSession.setCsgViewingPlanId(csgViewingPlanId);
  }

  public void processCsgPricingPlanId(String csgPricingPlanId) {
    _userSession.setCsgPricingPlanId(csgPricingPlanId);
  }

  public void processCsgPricingPlanType(String csgPricingPlanType) {
    _userSession.setCsgPricingPlanType(csgPricingPlanType);
  }

  public void processCsgSubscriptionStart(String csgSubscriptionStart) {
    _userSession.setCsgSubscriptionStart(csgSubscriptionStart);
  }

  public void processAvailableProduct(String availableProduct) {
    _userSession.setAvailableProduct(availableProduct);
  }

  public void processRegion(String region) {
    _userSession.setRegion(region);
  }

  /**
   * Clears only the session, the device-registered flag and the stored user name and member info.
   * The API token, profiles, cached avatars and favourites are left as they are.
   */
  public void signOut() {
    _userSession.clearSession();
    _userDeviceId.clearIsDeviceRegistered();

    horizonApp.getPreferences().setUserName(null, null);
    horizonApp.getPreferences().setMemberInfo(null, null);
  }

  public void invalidateApiToken() {
    _apiToken.invalidate();
  }

  /**
   * Returns an empty string, not a stale token, once the token is within 15 seconds of expiry or
   * has been invalidated.
   */
  public String getApiToken() {
    return _apiToken.getToken();
  }

  public String getGuestId() {
    return _userSession.getGuestId();
  }

  public String getSessionToken() {
    return _userSession.getSessionToken();
  }

  public String getCsgSessionId() {
    return _userSession.getCsgSessionId();
  }

  public String getCsgSubscriberId() {
    return _userSession.getCsgSubscriberId();
  }

  public Calendar getMemberSince() {
    return _userSession.getMemberSince();
  }

  public String getMemberId() {
    return _userSession.getMemberId();
  }

  public String getUserFirstName() {
    return _userSession.getFirstName();
  }

  public String getUserLastName() {
    return _userSession.getLastName();
  }

  public String getUserEmail() {
    return _userSession.getEmail();
  }

  public int getProfilesCount() {
    return _userProfiles.getProfilesCount();
  }

  public String getAvailableProduct() {
    return _userSession.getAvailableProduct();
  }

  public String getRegion() {
    return _userSession.getRegion();
  }

  public String getAccountType() {
    return _userSession.getAccountType();
  }

  /**
   * The caller hears of success only after both steps finish: profiles first, then their avatars.
   * A failure in either step reaches onProfilesError, and a null listener simply lets the caches
   * fill.
   */
  public void refreshProfiles(@Nullable final ProfilesRefreshListener listener) {
    _userProfiles.refreshProfiles(new ProfilesRefreshListener() {
      @Override
      public void onProfilesRefreshed(List<ProfileModel> profiles) {
        loadAvatarsForProfiles(profiles, listener);
      }

      @Override
      public void onProfilesError(HorizonHttpError error) {
        if(listener != null) {
          listener.onProfilesError(error);
        }
      }
    });
  }

  private void loadAvatarsForProfiles(@NonNull List<ProfileModel> profiles, @Nullable final ProfilesRefreshListener listener) {
    // Holds one id per profile in profile order with no de-duplication, so two profiles sharing an
    // avatar send the same id twice.
    List<String> avatarIds = new ArrayList<String>();
    for (ProfileModel profile : profiles) {
      avatarIds.add(profile.getAvatarId());
    }
    horizonApp.getHttpClient().getAvatars(
            avatarIds,
            new Response.Listener<List<Avatar>>() {
              @Override
              public void onResponse(List<Avatar> response) {
                // The response replaces the whole cache, dropping any avatar added earlier through
                // updateAvatars. Listeners get the profile list from _userProfiles rather than the
                // list passed to the earlier callback.
                _avatars = response;
                if(listener != null) {
                  listener.onProfilesRefreshed(_userProfiles.getProfiles());
                }
              }
            },
            new Response.Listener<HorizonHttpError>() {
              @Override
              public void onResponse(HorizonHttpError error) {
                Log.d(TAG, "loadAvatarsForProfiles: error " + error.toString());
                if(listener != null) {
                  listener.onProfilesError(error);
                }
              }
            }
    );
  }

  public Avatar getAvatarForId(String id) {
    // Searches the cached list in order. Returns null before the first successful avatar load, for
    // a null id, or when no avatar matches.
    if (_avatars == null || id == null) {
      return null;
    }

    for (Avatar currentAvatar : _avatars) {
      if (currentAvatar.getId().equals(id)) {
        return currentAvatar;
      }
    }

    return null;
  }

  public void updateAvatars(final Avatar newAvatar) {
    // Needs _avatars to have been set by a successful refreshProfiles. Duplicates are detected
    // with Avatar's equals, not by comparing ids the way getAvatarForId does.
    boolean wasAlreadyContained = _avatars.contains(newAvatar);
    if (!wasAlreadyContained) {
      _avatars.add(newAvatar);

    }
  }

  /**
   * Fetches one avatar without storing it in _avatars. The listener receives the first element of
   * the response; an empty response goes to onAvatarLoadError.
   */
  public void loadAvatarForId(String id, @Nullable final AvatarLoadListener listener) {
    // Wraps the single id in a mutable list to reuse the getAvatars call that profile refresh
    // uses. getAvatarForId will not find this avatar unless updateAvatars is called with it.
    horizonApp.getHttpClient().getAvatars(
            new ArrayList<String>(Arrays.asList(id)),
            new Response.Listener<List<Avatar>>() {
              @Override
              public void onResponse(List<Avatar> response) {
                Log.d(TAG, "loadAvatarsForProfiles: got avatar info for " + response.size() + " avatars");
                if(listener != null) {
                  if (response.isEmpty()) {
                    listener.onAvatarLoadError(new HorizonHttpError());
                  } else {
                    listener.onAvatarLoaded(response.get(0));
                  }
                }
              }
            },
            new Response.Listener<HorizonHttpError>() {
              @Override
              public void onResponse(HorizonHttpError error) {
                Log.d(TAG, "loadAvatarsForProfiles: error " + error.toString());
                if(listener != null) {
                  listener.onAvatarLoadError(error);
                }
              }
            }
    );
  }

  public List<ProfileModel> getProfiles() {
    return _userProfiles.getProfiles();
  }

  public ProfileModel getOwnerProfile() {
    return _userProfiles.getOwnerProfile();
  }

  public ProfileModel getActiveProfile() {
    return _userProfiles.getActiveProfile();
  }

  public String getActiveProfileRole() {
    ProfileModel profile = getActiveProfile();
    // Example: no active profile, or one whose isOwner is false, yields "guest".
    return profile != null && profile.isOwner() ? "owner" : "guest";
  }

  public String getActiveProfileRatingLevel() {
    ProfileModel profile = getActiveProfile();
    // A missing profile and a missing rating level both fall back to the same default string.
    if(profile == null || profile.getRatingLevel() == null) {
      return "2";
    } else {
      return profile.getRatingLevel();
    }
  }

  public String getCsgViewingPlanId() {
    return _userSession.getCsgViewingPlanId();
  }

  public String getCsgPricingPlanType() {
    return _userSession.getCsgPricingPlanType();
  }


  public String getCsgSubscriptionStart() {
    return _userSession.getCsgSubscriptionStart();
  }

  public void setActiveProfileById(String profileId) {
    // Selecting a profile also reloads its favourite ids with no callback, so callers get no
    // signal when that load finishes or fails.
    _userProfiles.setActiveProfileById(profileId);
    _userFavorites.loadFavoriteIdsForProfile(profileId, null);
  }

  public void addNewProfile(ProfileModel profile) {
    _userProfiles.addNewProfile(profile);
  }

  public void clearActiveProfile() {
    _userProfiles.clearActiveProfile();
  }

  public void logActivity(LogRequestModel.EventType type, String target, int code, String details, String source, int value) {
    // Log only after a profile is selected
    if (getActiveProfile() != null) {
      // getActiveProfile is read again here. The response is only logged and errors only go to the
      // error log, so callers never learn whether the post succeeded.
      horizonApp.getHttpClient().postLog(
              getActiveProfile().getId(),
              type,
              target,
              code,
              details,
              source,
              value,
              new Response.Listener<LogResponseModel>() {
                @Override
                public void onResponse(LogResponseModel response) {
                  Log.d(TAG, "logActivity: " + response);
                }
              },
              new Response.Listener<HorizonHttpError>() {
                @Override
                public void onResponse(HorizonHttpError error) {
                  Log.e(TAG, "logActivity", error.getError());
                }
              }
      );
    }
  }

  public void toggleFavorite(String contentId) {
    // Without an active profile the toggle is dropped silently and no favourites listeners fire.
    if(getActiveProfile() == null) {
      return;
    }

    _userFavorites.toggleFavorite(contentId);

    // Listeners are notified with the content id after UserFavorites has been asked to toggle it,
    // through a static method of the favourites screen.
    FavouritesOverviewFragment.triggerFavouritesListeners(contentId);
  }

  public boolean isFavorite(String contentId) {
    return _userFavorites.isFavorite(contentId);
  }

  public void getFavoritesContent(final FavoritesContentListener listener) {
    _userFavorites.getFavoritesContent(new UserFavorites.UserFavoritesContentListener() {
      // Adapts the UserFavorites callback to this class's interface and accepts a null listener.
      @Override public void onFavoritesContentReady(List<FavouritesItemModel> favoritesContent) {
        if(listener != null) {
          listener.onFavoritesContent(favoritesContent);
        }

      }
    });
  }

  public void loadFavoriteIdsForProfile(String profileId, final FavoriteIdsListener listener) {
    // Same adaptation for favourite ids; a null listener makes the result a no-op.
    _userFavorites.loadFavoriteIdsForProfile(profileId, new UserFavorites.UserFavoriteIdsListener() {
      @Override
      public void onFavoriteIdsLoaded(List<String> favoriteIds) {
        if (listener != null) {
          listener.onFavoriteIdsLoaded(favoriteIds);
        }
      }
    });
  }

  public String getDeviceId() {
    return _userDeviceId.getDeviceId();
  }
}
