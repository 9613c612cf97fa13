/*
 * Plays songs from an Android foreground service, keeping a media-style notification with
 * play/pause and stop buttons and passing player events to whichever activity has bound. Start
 * commands carry song metadata and an action string, and onStartCommand sends them to the play,
 * pause, stop or next handlers; bound activities drive the same handlers through
 * ForegroundAudioBinder. playNewContent plays a completed download straight through
 * ConcurrentPlaybackController. For a stream it first runs the media initialization flow on a
 * separately bound service, whose delegate fills in the content URL before initializePlay. For
 * streams, a progress updater and session validator start when the view-content step completes,
 * and callStopOnProgressUpdater tears them down on stop, error or end of content.
 */
package com.evtetec.disneylife.framework.playback;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.interfaces.playback.IMediaProgressUpdater;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.requests.AcquireLicenseRequest;
import com.cd.sdk.lib.models.requests.PlayMediaRequest;
import com.cd.sdk.lib.playback.MediaInitializationDelegate;
import com.cd.sdk.lib.playback.MediaInitializationFlowResult;
import com.cd.sdk.lib.playback.MediaInitializationFlowService;
import com.cd.sdk.lib.playback.MediaPlaybackInfo;
import com.cd.sdk.lib.playback.PlaybackSessionValidator;
import com.cd.sdk.lib.playback.StreamingMediaProgressUpdater;
import com.cd.sdk.lib.playback.ViewableMediaParser;
import com.cd.sdk.lib.playback.controllers.ConcurrentPlaybackController;
import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.csg.AudioFocusHelper;
import com.evtetec.disneylife.framework.ApplicationSettings;
import com.evtetec.disneylife.framework.BackendSelectorConstants;
import com.evtetec.disneylife.managers.ContentData;
import com.evtetec.disneylife.managers.DownloadManager;
import com.evtetec.disneylife.managers.HorizonApp;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.analytics.CTOManager;
import com.evtetec.disneylife.services.HorizonMediaInitializationFlowService;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.utils.Utils;
import com.evtetec.disneylife.views.activities.HorizonMusicPlayerActivityBase;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.SongItemModel;
import com.obmelia.drmagent.v2.DRMAgentException;

import java.io.File;
import java.util.Collections;

import sdk.contentdirect.webservice.json.JsonClientDelegate;
import sdk.contentdirect.webservice.message.UpdateContentProgress;
import sdk.contentdirect.webservice.models.ViewableMedia;
import sdk.contentdirect.webservice.util.Fault;
import sdk.contentdirect.webservice.util.WebServiceException;

/**
 * Service responsible for playing music in the foreground.
 */
public class ForegroundAudioService extends Service {
    /**
     * Channel id used both by the notification builder and by the channel registered on API 26 and
     * above.
     */
    private static String CHANNEL_ID = "com.evtetec.disneylife.music";
    /**
     * Static, so isContentAlreadyPlaying can be asked without a service instance;
     * resetCurrentlyPlayingContent clears it, and while it is null the check returns false.
     */
    private static Integer mCurrentlyPlayingContent;
    private static String mCurrentlyPlayingExtContent;
    protected static final String TAG = "ForegroundAudioService";
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    /**
     * One binder instance is returned to every bind; onDestroy sets it to null, which is why each
     * player callback null-checks it first.
     */
    private ForegroundAudioBinder mForegroundAudioBinder = new ForegroundAudioBinder();
    /**
     * Created lazily by initializeExoPlayer; while it is null getPlayer returns null and the play
     * paths create it.
     */
    protected PlayerHolder mPlayerHolder;
    /**
     * Set by every pause path and cleared by every resume path; handlePlay and handlePlayPause use
     * it to resume rather than restart, and songAlreadyPlaying treats a paused song as not
     * playing.
     */
    private boolean mPlayerPaused;
    private ApplicationSettings mSettings;
    private ConcurrentPlaybackController mConcurrentPlaybackController;
    private IMediaProgressUpdater mMediaProgressUpdater;
    private AudioFocusHelper mAudioFocusHelper;
    private PlaybackSessionValidator mSessionValidator;
    /**
     * Keeps onServiceConnected from starting the initialization flow a second time; in this class
     * only onServiceDisconnected sets it back to false.
     */
    private boolean mIsInitializing = false;
    /**
     * Binder of the media initialization service, null until onServiceConnected; while null,
     * playNewContent binds instead of starting the flow directly.
     */
    protected MediaInitializationFlowService.LocalBinder mServiceBinder;
    private PlayerInitializerWrapper mPlayerInitializer;
    /**
     * When true at connection time, the initialization service is told to stop as soon as it
     * connects, and the flag is cleared.
     */
    private boolean stopServiceOnConnection = false;
    /**
     * True from a successful connection until an unbind, so onDestroy and onServiceDisconnected
     * unbind only once.
     */
    private boolean mBound;
    private boolean mServiceIsBinding = false;
    /**
     * True while a streaming view is open with a progress updater; contentStopped reports the stop
     * only while it is set, then clears it, so a stop is reported at most once per stream.
     */
    private boolean mIsStreamOpen = false;
    /**
     * Raw ContentData JSON from the start intent or the current activity, used only to fill in a
     * missing thumbnail or name.
     */
    private String contentManagerJson;

    /*
        Vars for notification:
         */
    private String mSongDataName;
    private String mSongDataArtistsName;
    /**
     * The song id keys the download lookup and the streaming request in playNewContent,
     * duplicate-start detection in songAlreadyPlaying, and buffering analytics, where a null id is
     * sent as "0".
     */
    private String mSongDataId;
    private String mSongDataThumbnail;
    /**
     * Large icon for the notification, loaded from mSongDataThumbnail, or the launcher icon when
     * there is no URL or the load fails.
     */
    private Bitmap mSongThumbnail;
    /**
     * Null means no notification has been built or handleStop cleared it; the update methods then
     * fall back to a full buildNotification.
     */
    private NotificationCompat.Builder notificationBuilder;
    private Notification notification;
    AcquireLicenseRequest mAcquireLicenseRequest;
    /**
     * Request for the current song; playNewContent replaces it, and for streams the initialization
     * delegate fills its URL, protection flag, start position and format in place.
     */
    private PlayMediaRequest mPlayMediaRequest;
    /**
     * Kept in a field so onServiceConnected can attach it as the flow listener when a binding
     * finishes later.
     */
    private MediaInitializationDelegate _initDelegate;

    /** * Music playback interface and methods **/

    PlaybackEventListener mPlaybackEventListener = new PlaybackEventListener() {
        @Override
        public void onInitializingPlayback() {
            // A duration of 0 is treated as not yet known and is not forwarded; safeLongToInt
            // narrows the player's long seconds to the int the activity takes.
            Log.d(TAG, "Initializing audio playback");
            int duration = Utils.safeLongToInt(getPlayer().getContentDurationSeconds());
            if (duration != 0 && mForegroundAudioBinder != null) {
                mForegroundAudioBinder.onContentDurationAvailable(duration);
            }
        }

        @Override
        public void onSeekComplete() {

        }

        @Override
        public void onBeforePlaybackStopped() {
            Log.d(TAG, "before playback stops");
        }

        @Override
        public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        }

        @Override
        public void onPlaybackProgress(long playbackProgressInSeconds) {
            // Each tick goes to the binder, which drops it when no activity is bound.
            if (mForegroundAudioBinder != null) {
                mForegroundAudioBinder.onPlaybackProgress(Utils.safeLongToInt(playbackProgressInSeconds));
            }
        }

        @Override
        public void onPlaybackContentInformationAvailable(MediaPlaybackInfo mediaPlaybackInfo) {
            // Duration from the content information, forwarded under the same non-zero rule as the
            // player's own duration.
            int duration = mediaPlaybackInfo.getDuration();
            if (duration != 0 && mForegroundAudioBinder != null) {
                mForegroundAudioBinder.onContentDurationAvailable(duration);
            }
        }

        @Override
        public void onError(PlaybackErrorType errorType, Object message) {
            Log.d(TAG, "Error has occurred");

            // The activity is told first, then any streaming progress reporting is closed;
            // callStopOnProgressUpdater does nothing harmful when no updater was started, since
            // each of its steps null-checks.
            if (mForegroundAudioBinder != null) {
                mForegroundAudioBinder.onError();
            }

            callStopOnProgressUpdater();
        }

        @Override
        public void onPlaybackStarted() {
            int duration = Utils.safeLongToInt(getPlayer().getContentDurationSeconds());
            if (duration != 0 && mForegroundAudioBinder != null) {
                mForegroundAudioBinder.onContentDurationAvailable(duration);
            }
        }

        @Override
        public void onPlaybackStopped() {
            if (mForegroundAudioBinder != null) {
                // false keeps the activity on its ordinary stop path, whereas handleStop and
                // onDestroy pass true.
                mForegroundAudioBinder.onContentStopped(false);
            }
            callStopOnProgressUpdater();
        }

        @Override
        public void onBufferingBegin() {
            // Whether the event counts as a stream or a download comes from the current request.
            String trackingId = mSongDataId != null ? mSongDataId : "0";
            CTOManager.getInstance().trackBufferingForCoreId(trackingId, ModuleContentType.Song, mPlayMediaRequest
                    .isStreamingPlayback() ? CTOManager.MediaPlayType.STREAM : CTOManager.MediaPlayType.DOWNLOADED, 0f, 0, 0, CTOManager.TrackingType.BUFFER_START);
        }

        @Override
        public void onBufferingEnd() {
            String trackingId = (mSongDataId != null) ? mSongDataId : "0";

            // The end of buffering is another point where the duration may have become known, so
            // it is sent to the activity again.
            int playerDurationSeconds = Utils.safeLongToInt(getPlayer().getContentDurationSeconds());
            if (mForegroundAudioBinder != null && playerDurationSeconds != 0) {
                mForegroundAudioBinder.onContentDurationAvailable(playerDurationSeconds);
            }

            // Two analytics events go out with the same arguments, BUFFER_COMPLETE and then
            // BUFFER_END.
            CTOManager.getInstance().trackBufferingForCoreId(trackingId, ModuleContentType.Song, mPlayMediaRequest.isStreamingPlayback() ? CTOManager.MediaPlayType.STREAM : CTOManager
                    .MediaPlayType.DOWNLOADED, 0f, 0, 0, CTOManager.TrackingType.BUFFER_COMPLETE);
            CTOManager.getInstance().trackBufferingForCoreId(trackingId, ModuleContentType.Song, mPlayMediaRequest.isStreamingPlayback() ? CTOManager.MediaPlayType.STREAM : CTOManager
                    .MediaPlayType.DOWNLOADED, 0f, 0, 0, CTOManager.TrackingType.BUFFER_END);
        }

        @Override
        public void onEndOfContent() {
            if (mForegroundAudioBinder != null) {
                mForegroundAudioBinder.onEndOfContent();
            }
            callStopOnProgressUpdater();
        }

        @Override
        public Integer getInitialAudioTrack() {


            // Returns null, so this service asks for no particular initial audio track.
            return null;
        }
    };

    // Binder handed to activities that bind to this service
    public class ForegroundAudioBinder extends Binder {
        /**
         * Set only when the bound activity implements IForegroundAudioServiceCallbacks; every
         * callback to the activity goes through it.
         */
        private IForegroundAudioServiceCallbacks mServiceActivity;
        /**
         * Gates every callback and both activity commands: while false they return without effect,
         * and seekTo returns 0.
         */
        public boolean mBoundToActivity;

        public void setActivity(Activity activity) {

            // An activity that does not implement the interface is logged and left unbound, so
            // playback carries on but nothing is reported to it.
            if (!(activity instanceof IForegroundAudioServiceCallbacks)) {
                Log.e(TAG, "Activity binding to service is not of type IForegroundAudioServiceActivity");
            } else {
                mServiceActivity = (IForegroundAudioServiceCallbacks) activity;
                mBoundToActivity = true;
            }
        }

        public ForegroundAudioService getService() {
            return ForegroundAudioService.this;
        }

        /** * CALLBACKS TO ACTIVITY **/

        public void onPlaybackProgress(int progressSeconds) {
            if (!mBoundToActivity){
                return;
            }

            mServiceActivity.updateProgress(progressSeconds);

            // Until the activity has set its seek bar maximum, each progress tick retries sending
            // the duration, skipping it while the player still reports 0.
            if (!mServiceActivity.seekBarMaxSet()) {
                int duration = Utils.safeLongToInt(getPlayer().getContentDurationSeconds());
                if (duration != 0) {
                    // mForegroundAudioBinder is this same binder, so the call goes back through
                    // the gated onContentDurationAvailable.
                    mForegroundAudioBinder.onContentDurationAvailable(duration);
                }
            }
        }

        public void onError() {
            if (!mBoundToActivity){
                return;
            }
            mServiceActivity.onError();
        }

        public void onPlayerStateChanged(IMediaPlayer.PlayerState playerState) {
            if (!mBoundToActivity){
                return;
            }
            mServiceActivity.onPlayerStateChanged(playerState);
        }

        public void onContentDurationAvailable(int duration) {
            if (!mBoundToActivity){
                return;
            }

            mServiceActivity.onContentInfoAvailable(duration);
        }

        public void onContentStopped(boolean overridePrematurePathway) {
            if (!mBoundToActivity){
                return;
            }

            mServiceActivity.onStopAudio(overridePrematurePathway);
        }

        public void onEndOfContent() {
            if (!mBoundToActivity){
                return;
            }
            mServiceActivity.onEndOfContent();
        }

        /** * CALLBACKS FROM ACTIVITY **/

        public void playPauseAudioTrack() {
            if (!mBoundToActivity){
                return;
            }
            handlePlayPause();
        }

        /**
         * Position is in seconds; handleSeekTo converts it to milliseconds.
         */
        public int seekTo(int position) {

            if (!mBoundToActivity){
                return 0;
            }
            return handleSeekTo(position);
        }

        /**
         * Not gated on binding, so the notification code can call it with no activity bound; it is
         * false when no player exists.
         */
        public boolean isPlaying() {
            return (getPlayer() != null && (getPlayer().getPlayerState() == IMediaPlayer.PlayerState.PLAYING.getValue()));

        }

        /**
         * Notify the service that the activity is being unbound/destroyed
         */
        public void unbindActivity() {
            // The activity calls this before it goes away, so later callbacks return early instead
            // of reaching it.
            mBoundToActivity = false;
            mServiceActivity = null;
        }

        public void onReceiveStopFromBinding() {
        }

        /**
         * These let a bound activity start playback or switch songs without sending a start
         * intent.
         */
        public void startPlayer() {
            ForegroundAudioService.this.playContent();
        }

        public void playSong(SongItemModel song, String songThumbnailUrl) {
            ForegroundAudioService.this.playThisSong(song, songThumbnailUrl);
        }
    }

    /**
     * Every binding gets the same binder; callbacks only flow after the activity calls setActivity
     * on it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mForegroundAudioBinder;
    }

    /**
     * Order matters: the intent values supply the notification's title and text, and
     * buildNotification calls startForeground before playContent begins playback.
     */
    private void startAudioForegroundIntent(Intent intent) {
        updateLocalIntentValues(intent);
        buildNotification();
        playContent();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Log.d(TAG, "onStartCommand called ...");

        // A sticky restart after the process was killed can deliver a null intent; nothing is
        // replayed then.
        if(intent == null){
            return Service.START_STICKY;
        }

        // Audio focus handling needs API 8 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // The helper is replaced on every start command, including the notification's button
            // presses.
            mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        } else {
            mAudioFocusHelper = null;
        }

        if (intent.getAction().equals("com.evtetec.disneylife_goo.player.START_AUDIO_FOREGROUND_SERVICE")) {
            // A repeated start for the song already playing, and not paused, leaves playback
            // untouched; a paused or different song goes on to restart playback.
            if (songAlreadyPlaying(intent)) {
                android.util.Log.d(TAG, "onStartCommand: Song is already playing");
                return Service.START_STICKY;
            }

            // On start, update member vars with new values from intent
            updateLocalIntentValues(intent);

            if (mSongDataThumbnail != null) {
                // Volley may call onResponse at once with a cached image or later after a
                // download; buildNotification, reached just below, uses whatever mSongThumbnail
                // holds at that moment. Images are limited to 256 by 256.
                horizonApp.getImageLoader().get(mSongDataThumbnail, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The launcher icon stands in when the image request fails.
                        mSongThumbnail = BitmapFactory.decodeResource(horizonApp.getResources(),
                            R.mipmap.ic_launcher);
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isInstantCheck) {
                        mSongThumbnail = response.getBitmap();
                    }
                }, 256, 256, ImageView.ScaleType.CENTER_INSIDE);
            }
            else
            {
                mSongThumbnail = BitmapFactory.decodeResource(horizonApp.getResources(),
                        R.mipmap.ic_launcher);
            }

            startAudioForegroundIntent(intent);

        } else if (intent.getAction().equals("com.evtetec.disneylife_goo.player.AUDIO_FOREGROUND_SERVICE_ACTION_PLAY")) {
            // The notification's Play button resumes a paused player or starts playback, then the
            // buttons are redrawn to match the new state.
            handlePlay();
            updateNotificationButtons();

        } else if (intent.getAction().equals("com.evtetec.disneylife_goo.player.AUDIO_FOREGROUND_SERVICE_ACTION_PAUSE")) {
            // The Pause action toggles, so it resumes when the player is in any state other than
            // PLAYING.
            togglePause();
            updateNotificationButtons();

        } else if (intent.getAction().equals("com.evtetec.disneylife_goo.player.STOP_AUDIO_FOREGROUND_SERVICE")) {
            // The Stop action tears down playback, the initialization service and the
            // notification; the service itself is not stopped here.
            handleStop();

        } else if (intent.getAction().equals("com.evtetec.disneylife_goo.player.AUDIO_FOREGROUND_SERVICE_ACTION_NEXT")) {
            // Next song: metadata comes from the intent, the notification text is updated, the
            // current playback is stopped, and a new request is built and started.
            updateLocalIntentValues(intent);
            updateNotificationWithNewSong();

            Log.d(TAG, "Attempting to play another piece of content");
            if (mConcurrentPlaybackController != null) {
                mConcurrentPlaybackController.stop();
            }

            playNewContent();
        }

        // START_STICKY is returned on every path, asking the system to recreate the service if it
        // is killed.
        return Service.START_STICKY;
    }

    /**
     * Does the same work as the NEXT action, but takes the metadata from a SongItemModel instead
     * of intent extras.
     */
    private void playThisSong(SongItemModel song, String songThumbnail)
    {
        // Update member vars with the new song's values
        mSongDataName = song.getName();
        mSongDataArtistsName = song.getArtistNames();
        mSongDataId = song.getId();
        mSongDataThumbnail = songThumbnail;

        updateNotificationWithNewSong();

        Log.d(TAG, "Attempting to play another piece of content");
        if (mConcurrentPlaybackController != null) {
            mConcurrentPlaybackController.stop();
        }

        playNewContent();
    }

    /**
     * Request code and flags are both 0, so these PendingIntents differ only by action; Intent
     * equality includes the action, so each action string gets its own PendingIntent, delivered
     * back to onStartCommand.
     */
    PendingIntent buildPendingIntent(String action)
    {
        Intent workingIntent = new Intent(this,ForegroundAudioService.class);
        workingIntent.setAction(action);
        return PendingIntent.getService(this, 0, workingIntent, 0);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelName)
    {
        // Low importance keeps the channel silent; registering the same id again on a later build
        // is accepted by the platform.
        NotificationChannel chan = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(chan);
        }
    }

    /**
     * Null name or artist becomes an empty string, so the notification never shows a null title or
     * text.
     */
    private void buildNotification() {

        String name = mSongDataName;
        if (name == null) {
            name = "";
        }

        String artistName = mSongDataArtistsName;
        if (artistName == null) {
            artistName = "";
        }

        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationBuilder.setChannelId(CHANNEL_ID);
        notificationBuilder.setContentTitle(name);
        notificationBuilder.setContentText(artistName);
        notificationBuilder.setSmallIcon(R.drawable.disney_status_notification);
        notificationBuilder.setLargeIcon(mSongThumbnail);
        notificationBuilder.setContentIntent(createLaunchFromNotificationIntent());

        // Ongoing keeps the user from swiping it away, and only-alert-once keeps later reposts
        // from sounding again.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setPriority(Notification.PRIORITY_MAX);

        notificationBuilder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle());

        // Set up buttons for notification
        notificationBuilder.addAction(R.drawable.music_status_pause, "Pause",
            buildPendingIntent("com.evtetec.disneylife_goo.player.AUDIO_FOREGROUND_SERVICE_ACTION_PAUSE"));
        // The first actions assume playback is about to start, with Pause first and Stop second;
        // updateNotificationButtons later swaps Pause for Play according to the player state.
        notificationBuilder.addAction(R.drawable.music_status_close, "Stop",
            buildPendingIntent("com.evtetec.disneylife_goo.player.STOP_AUDIO_FOREGROUND_SERVICE"));

        notification = notificationBuilder.build();

        // On API 26 and above a notification needs an existing channel to show, so the channel is
        // registered before startForeground posts it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel("Example Music Service");
        }

        // Promotes the service to the foreground with this notification; the update methods reuse
        // the same id, so their notify calls replace it.
        startForeground(PlayerConstants.FOREGROUND_SERVICE_ID, notification);
    }

    private void updateNotificationWithNewSong()
    {

        // A null builder means nothing is shown, on first start or after handleStop, so a full
        // build runs, which also calls startForeground again.
        if (notificationBuilder == null) {
            buildNotification();
        } else {
            String name = mSongDataName;
            if (name == null) {
                name = "";
            }

            String artistName = mSongDataArtistsName;
            if (artistName == null) {
                artistName = "";
            }
            notificationBuilder.setContentTitle(name);
            notificationBuilder.setContentText(artistName);

            notification = notificationBuilder.build();
            // The launch intent is set again on the built notification; FLAG_UPDATE_CURRENT makes
            // it the same PendingIntent, refreshed.
            notification.contentIntent = createLaunchFromNotificationIntent();

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notifying with the foreground id replaces the existing notification rather than
            // adding a second one.
            mNotificationManager.notify(PlayerConstants.FOREGROUND_SERVICE_ID, notification);
        }
    }

    private void clearNotification() {
        // Dropping the builder makes the next update rebuild the notification and call
        // startForeground again.
        notificationBuilder = null;
        notification = null;
    }

    private void updateNotificationButtons() {

        if (notificationBuilder == null) {
            buildNotification();
        } else {

            // mActions is the builder's own action list; clearing it before re-adding keeps
            // exactly two buttons instead of appending more on each call.
            notificationBuilder.mActions.clear();

            // Rebuild the actions so the play/pause button matches the player state
            if (mForegroundAudioBinder.isPlaying()) {
                notificationBuilder.addAction(R.drawable.music_status_pause, "Pause",
                    buildPendingIntent("com.evtetec.disneylife_goo.player.AUDIO_FOREGROUND_SERVICE_ACTION_PAUSE"));
            } else {

                notificationBuilder.addAction(R.drawable.music_status_play, "Play",
                    buildPendingIntent("com.evtetec.disneylife_goo.player.AUDIO_FOREGROUND_SERVICE_ACTION_PLAY"));

            }

            notificationBuilder.addAction(R.drawable.music_status_close, "Stop",
                buildPendingIntent("com.evtetec.disneylife_goo.player.STOP_AUDIO_FOREGROUND_SERVICE"));

            notification = notificationBuilder.build();

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(PlayerConstants.FOREGROUND_SERVICE_ID, notification);
        }
    }

    /**
     * FLAG_UPDATE_CURRENT keeps one PendingIntent for the music player activity and refreshes it
     * on each call.
     */
    private PendingIntent createLaunchFromNotificationIntent() {
        return PendingIntent.getActivity(this, 0,
                new Intent(getApplicationContext(), HorizonMusicPlayerActivityBase.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private boolean songAlreadyPlaying(Intent intent) {
        // True only when the intent names the current song id, a player exists and it is not
        // paused.
        return intent.getStringExtra("com.evtetec.disneylife_goo.player.SONG_DATA_ID").equals(mSongDataId) && getPlayer() != null && !mPlayerPaused;
    }

    /**
     * All four fields are overwritten, with null for any absent extra, before ContentData fills
     * gaps.
     */
    private void updateLocalIntentValues(Intent intent) {
        mSongDataName = intent.getStringExtra("com.evtetec.disneylife_goo.player.SONG_DATA_NAME");
        mSongDataArtistsName = intent.getStringExtra("com.evtetec.disneylife_goo.player.SONG_DATA_ARTISTS_NAMES");
        mSongDataId = intent.getStringExtra("com.evtetec.disneylife_goo.player.SONG_DATA_ID");
        mSongDataThumbnail = intent.getStringExtra("com.evtetec.disneylife_goo.player.SONG_DATA_THUMBNAIL");

        // Content data fills in a missing thumbnail or name
        contentManagerJson = intent.getStringExtra("ContentData");

        // Otherwise fall back on the current activity's intent
        if (contentManagerJson == null) {
            // With no ContentData in the intent and no current activity, the method returns early
            // and the values stay as the intent gave them.
            if (HorizonApp.getCurrentActivity() == null) {
                return;
            }

            contentManagerJson = HorizonApp.getCurrentActivity().getIntent().getStringExtra("ContentData");
        }

        if (contentManagerJson != null) {
            ContentData contentData = new ContentData(contentManagerJson);

            // Only empty values are filled: an intent with a name but no thumbnail keeps its own
            // name and takes the thumbnail from ContentData.
            if (StringUtils.isEmpty(mSongDataThumbnail)) {
                mSongDataThumbnail = contentData.getThumbnail();
            }

            if (StringUtils.isEmpty(mSongDataName)) {
                mSongDataName = contentData.getName();
            }

        } else {
            Log.d(TAG, "updateLocalIntentValues: UnknownContent");
        }
    }

    public void handleStop() {
        if (mAudioFocusHelper != null) {
            mAudioFocusHelper.abandonFocus();
        }

        // The player is stopped, and the static ids cleared, only when it is in the PLAYING state.
        if (getPlayer() != null && getPlayer().getPlayerState() == IMediaPlayer.PlayerState.PLAYING.getValue()) {
            getPlayer().stop();
            resetCurrentlyPlayingContent();
        }

        if (mServiceBinder != null) {
            Log.i(TAG, "Stopping service");
            // Asks the media initialization service to shut itself down.
            mServiceBinder.signalStopService();
        }

        mConcurrentPlaybackController.cleanupController();
        if (mForegroundAudioBinder != null && mForegroundAudioBinder.mServiceActivity != null) {
            // true sends the activity down its override path rather than the ordinary stop used
            // for player-reported stops.
            mForegroundAudioBinder.onContentStopped(true);
        }

        // true also removes the notification; clearNotification then makes the next update build a
        // fresh one.
        stopForeground(true);
        clearNotification();
    }

    public void resetCurrentlyPlayingContent() {
        mCurrentlyPlayingContent = null;
        mCurrentlyPlayingExtContent = null;
    }

    /**
     * There are three cases: a paused player resumes, a playing player pauses, and anything else,
     * such as no player or a stopped one, starts playback from scratch; the buttons are redrawn in
     * every case.
     */
    public void handlePlayPause() {
        if (getPlayer() != null && mPlayerPaused) {
            Log.d(TAG, "Resuming paused content");
            getPlayer().resume();
            mForegroundAudioBinder.onPlayerStateChanged(IMediaPlayer.PlayerState.PLAYING);
            mPlayerPaused = false;
        } else if (getPlayer() != null && getPlayer().getPlayerState() == IMediaPlayer.PlayerState.PLAYING.getValue()) {
            Log.d(TAG, "Pausing content");
            getPlayer().pause();
            mForegroundAudioBinder.onPlayerStateChanged(IMediaPlayer.PlayerState.PAUSED);
            mPlayerPaused = true;
        } else {
            playContent();
        }

        updateNotificationButtons();
    }

    /**
     * Like handlePlayPause but never pauses; the buttons are not redrawn here, and the
     * notification path in onStartCommand does that after the call.
     */
    public void handlePlay() {
        if (getPlayer() != null && mPlayerPaused) {
            Log.d(TAG, "Resuming paused content");
            getPlayer().resume();
            mForegroundAudioBinder.onPlayerStateChanged(IMediaPlayer.PlayerState.PLAYING);
            mPlayerPaused = false;
        } else {
            playContent();
        }
    }

    /**
     * Any state other than PLAYING is treated as paused and gets resume(); with no player at all,
     * playback starts from scratch.
     */
    public void togglePause() {
        if (getPlayer() != null) {
            Log.d(TAG, "Toggle pausing");

            if (getPlayer().getPlayerState() == IMediaPlayer.PlayerState.PLAYING.getValue()) {
                getPlayer().pause();
                mForegroundAudioBinder.onPlayerStateChanged(IMediaPlayer.PlayerState.PAUSED);
                mPlayerPaused = true;
            } else {
                getPlayer().resume();
                mForegroundAudioBinder.onPlayerStateChanged(IMediaPlayer.PlayerState.PLAYING);
                mPlayerPaused = false;
            }

        } else {
            playContent();
        }
    }

    /**
     * Does nothing unless the player is PLAYING, so a transient focus loss while paused changes
     * nothing.
     */
    public void handlePause() {
        if (getPlayer() != null && getPlayer().getPlayerState() == IMediaPlayer.PlayerState.PLAYING.getValue()) {
            getPlayer().pause();
            mForegroundAudioBinder.onPlayerStateChanged(IMediaPlayer.PlayerState.PAUSED);
            mPlayerPaused = true;
        }
    }

    private int handleSeekTo(int progress) {
        if (getPlayer().getPlayerState() == IMediaPlayer.PlayerState.PLAYING.getValue()) {
            // seek to is in milliseconds
            try {
                // For example, 90 seconds becomes seekTo(90000); the player's result is returned,
                // and 0 when not playing or when the DRM agent throws.
                return getPlayer().seekTo(progress * 1000);
            } catch (DRMAgentException e) {

            }
        }

        return 0;
    }

    /**
     * The first call creates the player and requests audio focus; later calls reuse them, and any
     * running playback is stopped before the new request is built.
     */
    private void playContent() {
        if (mPlayerHolder == null) {
            if (mAudioFocusHelper != null) {
                mAudioFocusHelper.requestFocus();
            }

            initializeExoPlayer();
        }

        if (mConcurrentPlaybackController != null) {
            mConcurrentPlaybackController.stop();
        }

        playNewContent();

        Log.d(TAG, "Handling play/pause in foreground service");

    }

    /**
     * A failure while stopping is logged and ignored, so the static ids are still reset.
     */
    public void prepareToPlayNewContent() {
        if (getPlayer() != null) {
            try {
                getPlayer().stop();
            } catch (Exception ex) {
                Log.e(TAG, "prepareToPlayNewContent error", ex);
            }
            resetCurrentlyPlayingContent();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroying foreground service");
        super.onDestroy();

        if (mAudioFocusHelper != null) {
            mAudioFocusHelper.abandonFocus();
        }

        // The activity is told before the binder is nulled below, after which player callbacks
        // skip the activity.
        if (mForegroundAudioBinder != null) {
            mForegroundAudioBinder.onContentStopped(true);
        }

        try {
            if (getPlayer() != null) {
                getPlayer().stop();
            }
        } catch (Exception ex) {
            Log.e(TAG, "onDestroy error", ex);
        }

        // Later listener callbacks see null and stop forwarding to any activity.
        mForegroundAudioBinder = null;

        resetCurrentlyPlayingContent();

        // Unbinds only if a connection was made, and only once.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }

        stopForeground(true);
        stopSelf();

    }

    public static boolean isContentAlreadyPlaying(Integer contentId) {

        // Compared with Integer.equals, so values match by number, not by reference.
        return mCurrentlyPlayingContent != null && mCurrentlyPlayingContent.equals(contentId);

    }

    public static boolean isContentAlreadyPlaying(String externalId) {

        return mCurrentlyPlayingExtContent != null && mCurrentlyPlayingExtContent.equals(externalId);

    }

    /**
     * **
     * AUDIO FOCUS ACTIONS
     * ********
     */

    public void onAudioFocusChange(int focusChange) {

        // Focus-gain constants are positive and losses negative; gaining focus, or a loss where
        // ducking is allowed, leaves playback unchanged.
        if (focusChange > 0 || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // Do nothing on regained focus or when ducking is allowed
            return;
        }

        // A transient loss only pauses; any other loss, such as AUDIOFOCUS_LOSS, goes through the
        // full handleStop teardown.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            handlePause();
        } else {
            handleStop();
        }
    }

    /** * PLAYBACK FLOW METHODS **/

    private void initializeExoPlayer() {
        Log.i(TAG, "Initializing exo player");
        // The controller gets the event listener, so player events reach mPlaybackEventListener; a
        // new TextView on the application context is passed as its view argument.
        mPlayerHolder = new PlayerHolder(horizonApp.getApplicationContext(), MediaPlayerFactory.getPlayerFactory());
        mConcurrentPlaybackController = new ConcurrentPlaybackController(mPlayerHolder, mPlaybackEventListener, new TextView(getApplicationContext()), null, null);
    }

    /**
     * Builds the play request for the current song, from its completed download if there is one, else for streaming,
     * and starts playback.
     */
    private void playNewContent() {

        // Null when the song has no download record; the record is used only when its status is
        // complete.
        DownloadedInfo downloadedInfo = DownloadManager.getInstance().retrieveDownloadInfoForProduct(mSongDataId);

        // Any open stream's progress reporting is closed before the request is replaced.
        if (mPlayMediaRequest != null && mPlayMediaRequest.isStreamingPlayback()) {
            callStopOnProgressUpdater();
        }

        if (downloadedInfo != null && downloadedInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadComplete) {
            String contentUrl = downloadedInfo.LocalVideoFilePath;

            if (!contentUrl.toLowerCase().startsWith("http")) {
                contentUrl = "file://" + new File(contentUrl).getAbsolutePath();
            }

            mSettings = ApplicationSettings.getInstance();

            // The download request carries the saved playback progress and the app settings for
            // rewind, captions and storage paths.
            mPlayMediaRequest = PlayMediaRequest.createDownloadedRequest(contentUrl,
                    downloadedInfo.IsContentProtected, downloadedInfo.PlaybackProgress, downloadedInfo.dbId, downloadedInfo.ProductName, downloadedInfo.ProductThumbnailUrl,
                    downloadedInfo.ProductGuidanceRating, mSettings.getPlaybackRewindSeconds(), mSettings.getCaptionPreferenceType(),
                    mSettings.getSdCardPath(), mSettings.getCcFolderPath(), 0, false, 0, 0,
                    (downloadedInfo.ChromecastDCId == null) ? 0 : downloadedInfo.ChromecastDCId,
                    null, downloadedInfo.ContentFormatType);

        } else {
            // Stream the song by its core id
            mPlayMediaRequest = PlayMediaRequest.createStreamingRequest(-1,
                    Integer.parseInt(horizonApp.getCsgViewingPlanId()), -1,
                    mSongDataName, null, HorizonApp.getDeviceCap().StreamingCapability, null, HorizonApp.getDeviceCap().DeviceType,
                    15, Enums.CaptionTypePreference.getEnum(1),
                    false, "Music/Disney", "/ClosedCaptions/", 0,
                    false, "DisneyCoreId", mSongDataId, null, null,
                    false, 0);

        }

        // A download plays at once; a stream has no URL yet, so the initialization flow must
        // supply it first.
        if (!mPlayMediaRequest.isStreamingPlayback()) {
            Log.i(TAG, "Choosing Playback: Will be playing a download");

            initializePlay(mPlayMediaRequest);

        } else {
            // A fresh delegate is made for each stream and stored for onServiceConnected to
            // attach.
            _initDelegate = makeMediaInitDelegate();

            if (mServiceBinder != null) {
                Log.i(TAG, "ChoosingPlayback: Will start flow on an existing service");
                // With a binder already held, the flow starts directly on it without binding
                // again.
                mServiceBinder.startFlow(mPlayMediaRequest, null);
            } else {
                Log.i(TAG, "ChoosingPlayback: Will bind to a new or existing service");
                // No binder yet: the flow starts from onServiceConnected once the binding
                // completes.
                bind();
            }
        }
    }

    /***
     * Starts playback of the media
     * @param playMediaRequest request
     */

    private void initializePlay(PlayMediaRequest playMediaRequest) {
        // Does nothing while no controller exists, i.e. before the player has been created.
        if (mConcurrentPlaybackController != null) {

            mAcquireLicenseRequest = getAcquireLicenseRequest(playMediaRequest);

            // The license request is rebuilt from the current request each time, and the bitrate
            // cap comes from the app settings.
            mConcurrentPlaybackController.play(mAcquireLicenseRequest, playMediaRequest, null, ApplicationSettings.getInstance().getManifestStreamingMaxBitrate());
        }
    }

    protected MediaInitializationDelegate makeMediaInitDelegate() {
        // All flow results come back through this delegate, which updates the shared
        // mPlayMediaRequest rather than a copy.
        return new MediaInitializationDelegate(this) {

            @Override
            public void onStep(String step, Object data) {
                super.onStep(step, data);
                switch (step) {


                    case "VIEWCONTENTSTART":
                        break;

                    // The view-content reference is stored on the request so the progress updater
                    // can later close that stream, then reporting starts; every other step is
                    // ignored.
                    case "VIEWCONTENTCOMPLETE":

                        MediaInitializationFlowResult result = (MediaInitializationFlowResult) data;
                        mPlayMediaRequest.viewContentStreamToClose = result.getViewContentReference();
                        initializeProgressUpdater();

                        break;

                    case "ACQUIRELICENSESTART":
                        break;

                    case "ACQUIRELICENSECOMPLETE":
                        break;

                    case "MEDIAMETADATASTART":
                        break;

                    case "MEDIAMETADATACOMPLETE":
                        break;

                    case "RETRIEVESIDELOADEDCAPTIONSSTART":
                        break;

                    case "RETRIEVESIDELOADEDCAPTIONSCOMPLETE":
                        break;
                }
            }

            @Override
            public void onResult(MediaInitializationFlowResult mediaInitializationFlowResult) {
                // A cancelled flow, or a response with no viewable media, ends here and nothing
                // plays.
                if (mediaInitializationFlowResult.getWasCancelled()) {
                    return;
                }

                if (mediaInitializationFlowResult.getViewContentResponse() == null || mediaInitializationFlowResult.getViewContentResponse().ViewableMedia == null || mediaInitializationFlowResult
                        .getViewContentResponse().ViewableMedia.isEmpty()) {
                    return;
                }

                // The parser picks the viewable entry for SmoothStreaming, the only format
                // offered.
                ViewableMedia viewable = new ViewableMediaParser(mediaInitializationFlowResult.getViewContentResponse(), Collections.singletonList(Enums.MediaFormatType.SmoothStreaming)).getViewableContent();

                mPlayMediaRequest.contentUrl = viewable.ContentUrl;
                // Content counts as protected when the viewable carries a license request token.
                mPlayMediaRequest.isProtected = viewable.LicenseRequestToken != null;
                mPlayMediaRequest.startPosition = mediaInitializationFlowResult.getStartPositionSeconds();
                // Falls back to SmoothStreaming when the flow reports no format.
                mPlayMediaRequest.contentFormatType = ((mediaInitializationFlowResult.getContentFormatType() != null) ? mediaInitializationFlowResult.getContentFormatType() : Enums
                        .MediaFormatType.SmoothStreaming).getValue();

                initializePlay(mPlayMediaRequest);
            }

            @Override
            public void onFailureStep(String step, Exception e) {
                super.onFailureStep(step, e);
                int errorId;

                // Maps each failure step to an id: view content 0, license 1, metadata 2, captions
                // 3, and -1 for any other step.
                switch (step) {
                    case "VIEWCONTENTFAILED": {
                        errorId = 0;
                        break;
                    }
                    case "ACQUIRELICENSEFAILED": {
                        errorId = 1;
                        break;
                    }
                    case "MEDIAMETADATAFAILED": {
                        errorId = 2;
                        break;
                    }
                    case "RETRIEVESIDELOADEDCAPTIONSFAILED": {
                        errorId = 3;
                        break;
                    }
                    default: {
                        errorId = -1;
                        break;
                    }
                }

                // Only a failed license acquisition stops the progress updates
                if (errorId == 1) {
                    callStopOnProgressUpdater();
                }
            }
        };
    }

    private void bind() {
        Intent serviceIntent = new Intent(this, HorizonMediaInitializationFlowService.class);

        // Create a bind that does not do an auto-create - we're looking for a preexisting service, if we don't find one, we'll create a new one next
        bindService(serviceIntent, mConnection, 0);
        // startService creates the service if it is not running; the flag-0 bind above then
        // connects to it and calls onServiceConnected.
        startService(serviceIntent);
    }

    ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the binder and the initializing flag, so the next stream binds and starts a
            // flow again.
            if (mBound) {
                Log.i(TAG, "Callback received to disconnect from service");
                unbindService(mConnection);
                mBound = false;
                mServiceBinder = null;
                mIsInitializing = false;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "Connected to service");

            mServiceBinder = (MediaInitializationFlowService.LocalBinder) service;
            // The pending stop request is sent before the listener is set, then the flag is
            // cleared.
            if (stopServiceOnConnection) {

                mServiceBinder.signalStopService();

                stopServiceOnConnection = false;
            }

            mServiceBinder.setListener(_initDelegate);

            mServiceBinder.setCaptionName(MessageHelper.getLocalizedString(getResources().getString(R.string.captionGenericNameText)));

            mBound = true;
            mServiceIsBinding = false;

            // The flow is started only if the URL is still unknown and no flow is already running.
            if (mPlayMediaRequest.contentUrl == null && !mIsInitializing) {
                mIsInitializing = true;
                mServiceBinder.startFlow(mPlayMediaRequest, null);
            }
        }
    };


    private void initializeProgressUpdater() {
        // Marks the stream open so contentStopped will report its end exactly once.
        mIsStreamOpen = true;
        JsonClientDelegate progressDelegate = new JsonClientDelegate<UpdateContentProgress.Response>(getApplicationContext()) {
            @Override
            public void OnRequestError(WebServiceException exception) {
                // With a fault code the stream is marked closed, so contentStopped sends no
                // report; concurrency-limit and session-expired faults get their own log line.
                if (exception.faultCode != null) {
                    mIsStreamOpen = false;

                    if (exception.faultCode == Fault.ErrorTypeEnum.ConcurrencyLimitExceeded.getValue() || exception.faultCode == Fault.ErrorTypeEnum.SessionExpired.getValue()) {
                        Log.e(TAG, "Session validation failed. Closing player. error.faultCode: " + exception.faultCode);
                    } else {
                        Log.e(TAG, "Update content progress failed. Closing player. error.faultCode: " + exception.faultCode);
                    }
                    Log.w(TAG, "Handle update content progress error!");
                }

                // The service is asked to stop on any request error, with or without a fault code.
                stopSelf();

                super.OnRequestError(exception);
            }
        };

        // The updater is built from the request's product ids and the view-content reference saved
        // at VIEWCONTENTCOMPLETE.
        mMediaProgressUpdater = new StreamingMediaProgressUpdater(getApplicationContext(), progressDelegate,
                mPlayMediaRequest.productId, mPlayMediaRequest.productExternalReference,
                mPlayMediaRequest.productExternalReferenceType, mPlayMediaRequest.pricingPlanId, null, mPlayMediaRequest.viewContentStreamToClose);

        // The validator drives the updater and is started straight away.
        mSessionValidator = new PlaybackSessionValidator(null, mMediaProgressUpdater);

        startSessionValidation();
    }

    private void callStopOnProgressUpdater() {
        // contentStopped reads mMediaProgressUpdater, so it must run before the fields are nulled,
        // or no stop would be reported.
        contentStopped();
        stopSessionValidation();
        mSessionValidator = null;
        mMediaProgressUpdater = null;
    }

    /**
     * Expected to be called when content is stopped.
     * User may have exited midway through, user may have stopped it, doesn't matter. Extra call to stop will be ignored.
     */
    private void contentStopped() {
        // Reports position 0, then clears the open flag so repeated calls do nothing.
        if (mMediaProgressUpdater != null && mIsStreamOpen == true) {
            mMediaProgressUpdater.contentStopped(0);
            mIsStreamOpen = false;
        }
    }

    private void startSessionValidation() {
        if (mSessionValidator != null) {
            mSessionValidator.start();
        }
    }

    private void stopSessionValidation() {
        if (mSessionValidator != null) {
            mSessionValidator.stop();
        }
    }

    /**
     * **
     * UTILTY METHODS
     * *
     */

    @NonNull
    private AcquireLicenseRequest getAcquireLicenseRequest(PlayMediaRequest playMediaRequest) {
        // The stored format int is turned back into its enum for the license request.
        AcquireLicenseRequest request = new AcquireLicenseRequest(
                playMediaRequest.contentUrl,
                playMediaRequest.licenseRequestToken,
                Enums.MediaFormatType.getEnum(playMediaRequest.contentFormatType));

        // The services domain comes from the backend selector.
        request.ServicesDomain = BackendSelectorConstants.getServicesDomain();

        return request;
    }

    private IMediaPlayer getPlayer() {
        IMediaPlayer player = null;

        // Returns null until initializeExoPlayer has created the holder; every caller except
        // handleSeekTo checks for that.
        if (mPlayerHolder != null) {
            player = mPlayerHolder.getCurrentPlayer();
        }

        return player;
    }
}
