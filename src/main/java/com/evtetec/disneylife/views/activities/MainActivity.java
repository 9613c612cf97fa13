/*
 * Adds Google Cast to the main screen: while a cast device is connected, requests to play an item,
 * a live stream or a download become cast requests instead of opening the local player. Each
 * navigation method stores the chosen item and start position in fields, gives the CastManager the
 * item's id and calls prepareCast. onLoadCastData later reads those fields to build the cast data.
 * Cast availability is checked again on every lifecycle and navigation call, and _castManager is
 * only created in onCreate when Cast is available. A one-time cast signpost is offered on resume
 * and on cast state changes until the profile's onboarding flag is set.
 */
package com.evtetec.disneylife.views.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.framework.NavigationHelper;
import com.evtetec.disneylife.interfaces.ICast;
import com.evtetec.disneylife.managers.CastManager;
import com.evtetec.disneylife.managers.ConnectionManager;
import com.evtetec.disneylife.managers.ContentData;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.utils.GoogleCastAvailability;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.views.controls.signposts.SignPostModel;
import com.evtetec.horizonhttp.datamodel.CsgItemModel;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.ChannelModel;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastState;

public class MainActivity extends MainActivityBase implements ICast {

  private static final String TAG = MainActivity.class.getSimpleName();
  private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
  /**
   * Assigned only in onCreate and only when Cast is available, so every use below is guarded by
   * checkGoogleCastAvailability.
   */
  private CastManager _castManager;
  /**
   * Item most recently sent to cast by a navigation method; onLoadCastData returns without casting
   * while it is still null.
   */
  private BaseItemModel _baseItem;
  /**
   * Start position passed to initCastData: the item's current position scaled by 1000, or 0 when
   * not resuming.
   */
  private int _startPosition = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (checkGoogleCastAvailability()) {
      // The route button and mini controller are wired only with updated Play Services, but the
      // cast manager and the click tracking below still run whenever Cast is available.
      if (horizonApp.getIsUpdatedPlayServices()) {
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), navigationHeader.getChromeCastButton());
        ViewStub stub = (ViewStub) findViewById(R.id.cast_minicontroller);
        stub.inflate();
      }

      _castManager = CastManager.getCastManager(this.getApplicationContext());
      _castManager.onCreateCastSessionManager();

      // cast analytics tracking
      navigationHeader.getChromeCastButton().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MainActivity.this._analyticsManager.logData("Clicked on cast button from content page");
          MainActivity.this._analyticsManager.trackBeginUserFlowChromecasting();
        }
      });
    }
  }

  @Override
  protected void onResume() {
    if (checkGoogleCastAvailability()) {
      // The cast session is resumed before the base onResume, and onPause and onDestroy likewise
      // release it before calling up.
      _castManager.onResumeSession(this);
    }
    super.onResume();
    showSignPostIfNecessary();
  }

  @Override
  protected void onPause() {
    if (checkGoogleCastAvailability()) {
      _castManager.onPauseSession();
    }
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    if (checkGoogleCastAvailability()) {
      _castManager.onDestroySessionManager();
    }
    super.onDestroy();
  }

  @Override
  protected void navigateToPlayerAndTrack(BaseItemModel baseItem, boolean resume) {
    if (checkGoogleCastAvailability() && _castManager.isCastConnected()) {
      // Only movies, episodes and videos are cast; any other content type goes to the local player
      // even while a device is connected.
      if (baseItem.getModuleContentType() == ModuleContentType.Movie ||
              baseItem.getModuleContentType() == ModuleContentType.Episode ||
              baseItem.getModuleContentType() == ModuleContentType.Video) {
        _baseItem = baseItem;
        // The cast to int comes before the multiply, so any fraction of the position is dropped: a
        // position of 42 gives 42000.
        _startPosition = resume ? ((int) _baseItem.getCurrentPosition()) * 1000 : 0;
        _castManager.setCsgCoreId(_baseItem.getId());
        _castManager.prepareCast();
        Log.d(TAG, "navigateToPlayerAndTrack() cast connected");
      } else {
        super.navigateToPlayerAndTrack(baseItem, resume);
      }
    } else {
      Log.d(TAG, "cast is NOT connected....");
      super.navigateToPlayerAndTrack(baseItem, resume);
    }
  }

  @Override
  public void navigateToLiveStreamPlayer() {
    if (checkGoogleCastAvailability() && _castManager.isCastConnected()) {
      // Unlike the item paths, no _baseItem or start position is stored here.
      _castManager.setCsgCoreId("-1");
      _castManager.prepareCast();
    } else {
      super.navigateToLiveStreamPlayer();
    }
  }

  @Override
  public void onCloseStream(CsgItemModel csgItemModel) {
  }

  @Override
  public void navigateToDownloadPlayer(DownloadedInfo downloadedInfo, ContentData contentData) {
    if (checkGoogleCastAvailability() && _castManager.isCastConnected()) {
      _baseItem = contentData.baseItemModel;
      // Downloads always start from the saved position, with no option to start over; the same
      // scaling applies, so 30 becomes 30000.
      _startPosition = ((int) _baseItem.getCurrentPosition()) * 1000;
      _castManager.setCsgCoreId(_baseItem.getId());
      _castManager.prepareCast();
    } else {
      super.navigateToDownloadPlayer(downloadedInfo, contentData);
    }
  }

  //----------------------------------------------------------
  // Google Cast callback methods region
  //----------------------------------------------------------
  @Override
  public void onLoadCastData(CsgItemModel csgCoreModel) {
    Log.d(TAG, "onloadCastData: csgItem" + csgCoreModel);

    int ownerId, currentPos, csgProductId;
    String thumbImg, title;

    // A non-null model casts the stored _baseItem at _startPosition; a null model casts the app's
    // chosen live channel from position 0.
    if (csgCoreModel != null) {
      if (_baseItem == null) {
        return;
      }
      thumbImg = _baseItem.getThumbnail();
      // Integer.parseInt throws NumberFormatException if the viewing plan id is not a decimal
      // integer, and both branches depend on it.
      ownerId = Integer.parseInt(horizonApp.getCsgViewingPlanId());
      title = _baseItem.getName();
      csgProductId = csgCoreModel.getProductId();
      currentPos = _startPosition;
    } else {
      // no item model: cast the chosen live channel
      currentPos = 0;
      ChannelModel chosenChannelItem = horizonApp.getChosenChannel();
      thumbImg = chosenChannelItem.getImage();
      title = chosenChannelItem.getChannelName();
      csgProductId = Integer.parseInt(chosenChannelItem.getCsgProductId());
      ownerId = Integer.parseInt(horizonApp.getCsgViewingPlanId());
    }

    // Availability is checked again because _castManager stays null when Cast was unavailable at
    // onCreate.
    if (checkGoogleCastAvailability()) {
      _castManager.initCastData(thumbImg, ownerId, title, csgProductId, false, true, currentPos);
    }
  }

  @Override
  public void onLoadCastPlayer(int currentPosition) {
    Log.d(TAG, "onLoadCastPlayer");
    NavigationHelper.navigateToExpandedCastActivity(getApplicationContext(), currentPosition);
  }

  @Override
  public void onStateUpdated(int state) {
    Log.d(TAG, "onCastStateChanged, state: " + state);
    // Any other state, such as no devices available, leaves the signpost untouched.
    if (state == CastState.NOT_CONNECTED || state == CastState.CONNECTING || state == CastState.CONNECTED) {
      showSignPostIfNecessary();
    }
  }
  //----------------------------------------------------------

  //private methods
  private void showSignPostIfNecessary() {
    // The signpost appears only with a cast button, an online connection and an active profile
    // whose "signpost_cast" onboarding flag is still unset.
    if (navigationHeader.getChromeCastButton() != null &&
            ConnectionManager.isOnline() &&
            _authManager.getActiveProfile() != null &&
            !_authManager.getActiveProfile().getOnboardingCompletedFlag("signpost_cast")) {
      showSignPost();
    }
  }

  private void showSignPost() {
    setUpSignPostContainer();

    String content = MessageHelper.getLocalizedTitleString("signposts_cast_tv");
    // Falls back to the bundled signPost4 string when the localized title is missing or empty.
    if (content == null || content.equals("")) {
      content = MessageHelper.getLocalizedString(getString(R.string.signPost4));
    }

    SignPostModel signPost = new SignPostModel(navigationHeader.getChromeCastButton(), null, content);
    signPost.setSignPostCompleteListener(new SignPostModel.OnPostExecuteListener() {
      @Override
      public void onPostExecute() {
        completeSignPosts();
      }
    });
    _signPostManager.addSignPostView(signPost);
    _signPostManager.showSignPostView();
  }

  @Override
  public String getActivityName() {
    return TAG;
  }

  // helper methods region
  private boolean checkGoogleCastAvailability() {
    return GoogleCastAvailability.isAvailable(getApplicationContext());
  }
}
