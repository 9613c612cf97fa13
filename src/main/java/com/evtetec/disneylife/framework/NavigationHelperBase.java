/*
 * Builds the intents that open the splash and main screens and the players. The item and download
 * intents carry the item as ContentData JSON under CONTENT_DATA, a PlayMediaRequest under
 * MEDIA_REQUEST, START_PLAYER set to true and a resume flag. Songs and albums open the music
 * player and every other type opens the video player. The live intent carries only START_PLAYER.
 * The build methods return the intent, and the caller starts it.
 */
package com.evtetec.disneylife.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cd.sdk.lib.models.Constants;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.requests.PlayMediaRequest;
import com.evtetec.disneylife.framework.playback.DeviceCap;
import com.evtetec.disneylife.managers.ContentData;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.views.activities.HorizonMusicPlayerActivityBase;
import com.evtetec.disneylife.views.activities.HorizonVideoPlayerActivity;
import com.evtetec.disneylife.views.activities.HorizonVideoPlayerActivityBase;
import com.evtetec.disneylife.views.activities.HorizonVideoPlayerLiveStreamActivity;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.disneylife.views.activities.SplashActivity;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.EpisodeItemModel;

import java.io.File;

/**
 * Starts the app's top screens and builds the player intents: the item as "ContentData" JSON and
 * the playback request under MEDIA_REQUEST, for the video player or, for songs and albums, the
 * music player.
 */
public class NavigationHelperBase {

    /**
     * Both item intents put their PlayMediaRequest under this key. An intent extra can be read
     * back only with this exact string.
     */
    public static final String MEDIA_REQUEST = "app.ascendon.shared.player.MEDIA_REQUEST";
    public static final String CONTENT_DATA = "ContentData";

    /** Starts the app again from the splash screen, in a task of its own. */
    public static void navigateToSplashActivity(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        // CLEAR_TASK together with NEW_TASK finishes every activity in the existing task before
        // the splash starts, so Back cannot return to the old screens. NEW_TASK also lets a
        // non-activity context start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void navigateToMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // If MainActivity is already in the task, CLEAR_TOP closes the activities above it.
        // SINGLE_TOP then hands this intent to that instance instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Only Song and Album count as music. Any other type, including null, compares false and so
     * gets the video player.
     */
    private static boolean isMusic(ModuleContentType type) {
        return type == ModuleContentType.Song || type == ModuleContentType.Album;
    }

    private static Class<? extends Activity> playerFor(ModuleContentType type) {
        return isMusic(type) ? HorizonMusicPlayerActivityBase.class : HorizonVideoPlayerActivity.class;
    }

    /**
     * Streams the item by its core id under the viewing plan; with shouldResume the video player
     * offers to go on from the item's current position.
     */
    public static Intent buildItemPlayerIntent(Context context, BaseItemModel item, boolean shouldResume) {
        HorizonAppBase app = HorizonAppBase.getInstance();
        ApplicationSettings settings = ApplicationSettings.getInstance();
        DeviceCap deviceCap = HorizonAppBase.getDeviceCap();

        // For anything other than an EpisodeItemModel, -1 marks the season and episode as unset
        // and seriesName stays null.
        int seasonNumber = -1;
        int episodeNumber = -1;
        String seriesName = null;
        if (item instanceof EpisodeItemModel) {
            EpisodeItemModel episode = (EpisodeItemModel) item;
            seasonNumber = episode.getSeasonNumber();
            episodeNumber = episode.getEpisodeNumber();
            seriesName = episode.getShowName();
        }
        // Without resume, playback starts at 0. The cast narrows the item's stored position to an
        // int.
        int startPosition = shouldResume ? (int) item.getCurrentPosition() : 0;

        // Integer.parseInt throws NumberFormatException if the viewing plan id is null or not a
        // number. The Wi-Fi-only preference is passed negated, so that argument is true when
        // playback is not restricted to Wi-Fi. The item's id goes in as the reference of what to
        // stream.
        PlayMediaRequest request = PlayMediaRequest.createStreamingRequest(-1,
                Integer.parseInt(app.getCsgViewingPlanId()), item.getName(), item.getThumbnail(),
                deviceCap.StreamingCapability, startPosition, item.getRating(), deviceCap.DeviceType,
                settings.getPlaybackRewindSeconds(), settings.getCaptionPreferenceType(), true,
                settings.getSdCardPath(), settings.getCcFolderPath(), 0, settings.canDownloadToExternalStorage,
                settings.productExternalReferenceType, item.getId(), null, null,
                !app.getPreferences().getWifiOnly(), 0, -1, seasonNumber, episodeNumber, seriesName);

        // playerFor chooses the activity from the item's content type.
        Intent intent = new Intent(context, playerFor(item.getModuleContentType()));
        intent.putExtra(CONTENT_DATA, new ContentData(item).toJson());
        intent.putExtra(MEDIA_REQUEST, request);
        intent.putExtra(Constants.START_PLAYER, true);
        // The start position in the request already reflects shouldResume. This extra repeats the
        // flag for the player activity.
        intent.putExtra(HorizonVideoPlayerActivityBase.SHOULD_RESUME, shouldResume);
        return intent;
    }

    /** Plays the downloaded file from where it was left. */
    public static Intent buildDownloadedItemPlayerIntent(Context context, DownloadedInfo downloadedInfo, ContentData contentData) {
        ApplicationSettings settings = ApplicationSettings.getInstance();

        String contentUrl = downloadedInfo.LocalVideoFilePath;
        if (!contentUrl.toLowerCase().startsWith("http")) {
            contentUrl = "file://" + new File(contentUrl).getAbsolutePath();
        }
        // The saved PlaybackProgress is the start position. The null check sends 0 when there is
        // no ChromecastDCId, so a missing id is never unboxed into an int.
        PlayMediaRequest request = PlayMediaRequest.createDownloadedRequest(contentUrl,
                downloadedInfo.IsContentProtected, downloadedInfo.PlaybackProgress, downloadedInfo.dbId,
                downloadedInfo.ProductName, downloadedInfo.ProductThumbnailUrl, downloadedInfo.ProductGuidanceRating,
                settings.getPlaybackRewindSeconds(), settings.getCaptionPreferenceType(),
                settings.getSdCardPath(), settings.getCcFolderPath(), 0, settings.canDownloadToExternalStorage, 0, 0,
                (downloadedInfo.ChromecastDCId == null) ? 0 : downloadedInfo.ChromecastDCId,
                null, downloadedInfo.ContentFormatType);

        Intent intent = new Intent(context, playerFor(contentData.getModuleContentType()));
        intent.putExtra(CONTENT_DATA, contentData.toJson());
        intent.putExtra(MEDIA_REQUEST, request);
        intent.putExtra(Constants.START_PLAYER, true);
        // Downloaded items always resume, while buildItemPlayerIntent resumes only when asked.
        intent.putExtra(HorizonVideoPlayerActivityBase.SHOULD_RESUME, true);
        return intent;
    }

    /** The live player plays the chosen channel (HorizonAppBase.getChosenChannel). */
    public static Intent buildLiveStreamItemPlayerIntent(Context context) {
        // No CONTENT_DATA or MEDIA_REQUEST extra is attached here.
        Intent intent = new Intent(context, HorizonVideoPlayerLiveStreamActivity.class);
        intent.putExtra(Constants.START_PLAYER, true);
        return intent;
    }
}
