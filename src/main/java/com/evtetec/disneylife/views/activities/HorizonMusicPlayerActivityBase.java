/*
 * Runs an album music player screen whose audio plays in ForegroundAudioService. The screen builds
 * a swipeable cover pager from the current album, or from a single song wrapped as an album, binds
 * to the service on resume, and hands it songs either through the binder or through a start
 * intent. The service reports content length, progress, state changes and end of content through
 * the IForegroundAudioServiceCallbacks methods. The activity mirrors these on the seek bar, time
 * labels and play/pause button, and sends analytics and CTOManager events. Track navigation keeps
 * one static index, chosenTrack, into albumSongs: skip, shuffle, repeat and auto-advance move that
 * index and then go through onPlayNext, which delays the real playback request by 500 ms.
 */
package com.evtetec.disneylife.views.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.models.requests.PlayMediaRequest;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.adapters.MusicAlbumPagerAdapter;
import com.evtetec.disneylife.csg.HorizonViewPager;
import com.evtetec.disneylife.framework.ContextHelper;
import com.evtetec.disneylife.framework.playback.ForegroundAudioService;
import com.evtetec.disneylife.framework.playback.IForegroundAudioServiceCallbacks;
import com.evtetec.disneylife.managers.ConnectionManager;
import com.evtetec.disneylife.managers.ContentData;
import com.evtetec.disneylife.managers.CsgManager;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.analytics.CTOManager;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.ProgressOverlay;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.views.controls.ProgressIndicator;
import com.evtetec.disneylife.views.controls.rendering.ZoomOutPageTransformer;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.AlbumItemModel;
import com.evtetec.horizonhttp.datamodel.items.SongItemModel;
import com.evtetec.horizonhttp.datamodel.session.PaymentSessionTokenModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

import java.util.ArrayList;
import java.util.Collections;

import roboguice.inject.InjectView;

import sdk.contentdirect.common.utilities.Tools;

public class HorizonMusicPlayerActivityBase extends BasePlayerActivity implements IForegroundAudioServiceCallbacks, ConnectionManager.IConnectionHandler {
    @SuppressWarnings("unused")
    private static final String TAG = HorizonMusicPlayerActivityBase.class.getSimpleName();

    /**
     * Assigned in onCreate, so getInstance returns the most recently created player activity, or
     * null before any has been created.
     */
    private static HorizonMusicPlayerActivityBase ourInstance = null;
    public static HorizonMusicPlayerActivityBase getInstance(){
        return ourInstance;
    }

    /**
     * Mirrors the service's playing state. When no binder is present it is toggled or guessed
     * locally.
     */
    private boolean isSongPlaying = false; // Is the audio currently playing?
    /**
     * Set by onContentInfoAvailable and cleared by quitPlayer. While false, playPauseSong does
     * nothing.
     */
    private boolean contentAvailable = false;
    /**
     * repeatOnce and repeatAlbum together form the three-step repeat mode cycled by repeat(): off,
     * repeat one, repeat album. They are never both true.
     */
    private boolean repeatOnce = false;
    private boolean repeatAlbum = false;
    /**
     * Song count of the album last passed to setAlbumPager, written by getSongFragments. It is
     * static, so it is shared by every instance.
     */
    public static int PAGES = 0;
    private boolean shuffleAlbum = false;
    /**
     * Static index into albumSongs of the song currently selected. Skip, shuffle, playSong and
     * setAlbumPager all read and rewrite it.
     */
    public static int chosenTrack;
    public HorizonViewPager albumPager;
    public boolean buttonPressed = false;
    public PlayMediaRequest mPlayMediaRequest;
    private boolean isActivityAlive = true;
    /**
     * elapsedRealtime at the last onPause. onResume compares it with the current time to decide
     * whether to end a stale session.
     */
    private long timePaused = 0;
    private SongItemModel _song;
    private ArrayList<SongItemModel> albumSongs;
    /**
     * The pre-shuffle order of albumSongs, kept while shuffle is on so the original order and
     * position can be restored.
     */
    private ArrayList<SongItemModel> albumSongsBkUp;
    /**
     * True between onServiceConnected and unbindAudioService. It decides whether songs go through
     * the binder or through a startService intent.
     */
    private boolean mBound;

    private ForegroundAudioService.ForegroundAudioBinder mForegroundAudioServiceBinder;
    private MusicAlbumPagerAdapter currentPagerAdapter;

    // UI Objects
    private TextView mDurationText, mPlaybackStatus;
    private SeekBar mSeekbar;
    private ImageButton mReplayButton, mSkipBackButton, mSkipForwardButton, mShuffleButton;

    @SuppressWarnings("unused")
    @InjectView(R.id.play_music_product)
    private ImageButton mPlayPauseButton;

    /**
     * Makes the 70% analytics event fire once per song. sendPlaybackIntent resets it.
     */
    private boolean hasContentReached70Percent = false;

    /**
     * Progress must exceed this value before the next playhead event is sent. Starting at 1 makes
     * progress 10 the first eligible value.
     */
    private int previousPlayheadCheckpoint = 1;
    /**
     * Milestone flags, fetched once when the activity is constructed and marked reached by
     * updateProgress.
     */
    private CTOManager.PercentReached[] _percentReached = CTOManager.getPercentReached();

    // Fields for foreground service
    private int mDesiredPosition = -1;
    /**
     * The content length reported by onContentInfoAvailable, used to compute the remaining time
     * shown in the duration label.
     */
    private int songLength;
    /**
     * The delayed request posted by onPlayNext. It is kept so that a newer track change can cancel
     * it before it runs.
     */
    private Runnable sendIntentRunnable;
    /**
     * Set when the activity is started or re-delivered from the service notification. It stops
     * onResume from restarting the song that is already playing.
     */
    private boolean _launchFromNotification;

    /**
     * Binding bridge to ForegroundAudioService. A successful connection registers this activity on
     * the binder so the service's callbacks reach it.
     */
    protected ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service's process dies or the binding is lost, so the
            // remaining binding state is torn down and the service is stopped.
            Log.d(TAG, "onServiceDisconnected");
            stopAudioService();
        }
        @Override
        public void onServiceConnected (ComponentName className, IBinder service) {
            Log.d(TAG, "HorizonMusicPlayerActivityBase bound to foreground service ...");
            mForegroundAudioServiceBinder = (ForegroundAudioService.ForegroundAudioBinder)service;
            mForegroundAudioServiceBinder.setActivity(HorizonMusicPlayerActivityBase.this);
            mBound = true;
            setStatusText("A foreground audio service has been started");
            // Takes the play state from the service rather than assuming it, because the service
            // may already be playing, for example after a return from the notification.
            isSongPlaying = mForegroundAudioServiceBinder.isPlaying();
            updatePlayPauseButton();
        }
    };

    /**
     * Seeks only when the user lets go of the bar. Moving the thumb just records the target, so a
     * drag issues one seek instead of one per step.
     */
    SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.v(TAG, "Seekbar - Progress changed: " + progress + " (" + (fromUser ? "tracking)" : "not tracking)"));
            // Programmatic updates from updateProgress also trigger this callback. Filtering on
            // fromUser keeps them from overwriting the user's target.
            if (fromUser) {
                mDesiredPosition = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.v(TAG, "SeekBar - tracking started");
            _analyticsManager.trackSeekStarted();
            // Reports whatever mDesiredPosition holds when the touch begins. Its initial value is
            // -1.
            CTOManager.getInstance().trackPositionChangeForCoreId("" + _song.getId(), ModuleContentType.Song,
                    mPlayMediaRequest.isStreamingPlayback() ?
                            CTOManager.MediaPlayType.STREAM : CTOManager.MediaPlayType.DOWNLOADED,
                    mDesiredPosition * 1f, true);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // With no bound service there is nothing to seek. The seek-ended analytics below are
            // skipped as well.
            if (mForegroundAudioServiceBinder == null) {
                return;
            }
            Log.d(TAG, "SeekBar - tracking stopped");
            mForegroundAudioServiceBinder.seekTo(mDesiredPosition);
            _analyticsManager.trackSeekEnded();
            CTOManager.getInstance().trackPositionChangeForCoreId("" + _song.getId(), ModuleContentType.Song,
                    mPlayMediaRequest.isStreamingPlayback() ?
                            CTOManager.MediaPlayType.STREAM : CTOManager.MediaPlayType.DOWNLOADED,
                    mDesiredPosition * 1f, false);
        }
    };

    protected int getLayoutId(){
        return R.layout.activity_musicplayer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ourInstance = this;
        setContentView(getLayoutId());

        // Get the content that started us, and load it
        _song = _contentData.getSong();

        // Get the playback request.
        Intent intent = getIntent();
        // Used throughout for the STREAM versus DOWNLOADED distinction in tracking, and by
        // onConnectionChanged to decide whether going offline should pause.
        mPlayMediaRequest = (PlayMediaRequest) intent.getParcelableExtra("app.ascendon.shared.player.MEDIA_REQUEST");

        // Only this action string marks a notification launch. Any other action, or none, leaves
        // the flag false.
        if(getIntent().getAction() != null) {
            if(getIntent().getAction().equals("com.evtetec.disneylife_goo.player.AUDIO_FOREGROUND_SERVICE_ACTION_MAIN")) {
                _launchFromNotification = true;
            }
        }

        loadUI();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // A re-delivered intent means the activity was brought back from the notification while
        // its song kept playing, so onResume must not resend it.
        _launchFromNotification = true;
        Log.d(TAG, "onNewIntent: ");
    }

    /**
     * Builds the screen once. The album comes from the content data when the content type is
     * Album; otherwise the single song is wrapped as a one-track album.
     */
    private void loadUI(){
        // Set up the album pager
        AlbumItemModel album;
        if(_contentData.getModuleContentType() == ModuleContentType.Album) {
            album = _contentData.getAlbum();
        } else {
            album = ContentData.wrapSongInAlbum(_contentData.getSong());
        }

        // The overlay stays up until onContentInfoAvailable stops it, when the service reports the
        // song length.
        ProgressOverlay.start(this);

        setAlbumPager(album);

        // Set up playback display
        mPlaybackStatus = (TextView) findViewById(R.id.StatusTextView);
        mSeekbar = (SeekBar) findViewById(R.id.SeekBar);
        mSeekbar.setOnSeekBarChangeListener(mSeekBarListener);
        // A max of 0 is the "length not known yet" marker. seekBarMaxSet and updateProgress both
        // test for it.
        mSeekbar.setMax(0);

        mDurationText = (TextView) findViewById(R.id.DurationTextView);

        // Set album name
        TextView albumName = (TextView) findViewById(R.id.musicPlayerAlbumName);
        if (StringUtils.isEmpty(album.getName())) {
            albumName.setText("");
        } else {
            albumName.setText(album.getName());
        }

        isSongPlaying = false;

        mPlayPauseButton = (ImageButton) findViewById(R.id.play_music_product);
        mShuffleButton = (ImageButton) findViewById(R.id.musicShuffleButton);
        mSkipBackButton = (ImageButton) findViewById(R.id.musicSkipBackButton);
        mSkipForwardButton = (ImageButton) findViewById(R.id.musicSkipForwardButton);
        mReplayButton = (ImageButton) findViewById(R.id.musicReplayButton);
        // Needs albumSongs and chosenTrack from setAlbumPager and the skip buttons found just
        // above, so it must stay last.
        setButtonStates();
    }

    /**
     * Immersive sticky mode hides both the status and navigation bars; a swipe shows them only
     * briefly. onResume calls it again each time because the system can reset these flags.
     */
    private void hideStatusBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Rebuilds the pager and adapter from the album and then makes the album's chosen track
     * current. It is used on first load, after shuffle changes, and on configuration changes.
     */
    private void setAlbumPager(AlbumItemModel album){
        // A null album, which onConfigurationChanged can pass, falls back to the current song
        // wrapped as a one-track album, with track 0 selected.
        if (album == null) {
            album = ContentData.wrapSongInAlbum(_song);
            chosenTrack = 0;
            album.setChosenTrack(chosenTrack);
        }

        albumSongs = album.getSongs();
        currentPagerAdapter = new MusicAlbumPagerAdapter(HorizonMusicPlayerActivityBase.this, this.getSupportFragmentManager(), getSongFragments(album));

        albumPager = (HorizonViewPager)findViewById(R.id.songCoverViewPager);
        albumPager.setAdapter(currentPagerAdapter);
        albumPager.setOnPageChangeListener(currentPagerAdapter);
        albumPager.setOnTouchListener(currentPagerAdapter);
        // Selects the page before the offscreen limit and transformer are applied, so the pager
        // opens on the chosen song rather than on the first cover.
        albumPager.setCurrentItem(album.getChosenTrack());
        // Keeps three pages on each side of the current cover alive, so nearby covers need not be
        // rebuilt while swiping.
        albumPager.setOffscreenPageLimit(3);

        // Set up the paging buffer values
        albumPager.setClipToPadding(false);
        albumPager.setPageMargin((int)getResources().getDimension(R.dimen.audio_album_cover_margin));
        // The true argument makes the pager draw pages in reverse order, so the scaled neighbours
        // render beneath the centred cover.
        albumPager.setPageTransformer(true, new ZoomOutPageTransformer(0.65f, 0.8f));

        // Re-syncs the shared index and _song with the album, so everything after a rebuild
        // follows the album's chosen track.
        chosenTrack = album.getChosenTrack();
        _song = albumSongs.get(chosenTrack);
    }

    /**
     * Returns the album unchanged. Its only effect is to record the song count in PAGES before the
     * adapter is built.
     */
    private AlbumItemModel getSongFragments(AlbumItemModel album) {
        PAGES = album.getSongs().size();
        return album;
    }

    @Override
    protected void onDestroy() {
        // Tears down playback when the activity is destroyed, so the foreground service does not
        // outlive the player screen.
        quitPlayer(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour. quitPlayer stops the service and finishes through
        // onStopAudio(true).
        _analyticsManager.trackBackPressed();
        quitPlayer(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The overlay indicator is re-attached on every resume, because ProgressOverlay keeps it
        // separately from this activity.
        ProgressOverlay.setProgressIndicator((ProgressIndicator)findViewById(R.id.progress_overlay));

        // If the activity was paused for more than nine minutes while online, end playback and close.
        if (!isActivityAlive && ConnectionManager.isNetworkAvailable(this) &&
                    (SystemClock.elapsedRealtime() - timePaused) > (270 * 2000)) {
            // The limit is 270 * 2000 = 540,000 ms. elapsedRealtime keeps counting through deep
            // sleep, so time with the screen off counts toward it.
            _analyticsManager.trackFailUserFlowPlayMusic();
            onEndOfContent();
            finish();
            return;
        }
        // Fire-and-forget refresh of the payment session token each time the player returns to the
        // foreground.
        updateTokenInBackground();
        hideStatusBar();
        // FLAG_SECURE blocks screenshots, screen recording and non-secure displays from showing
        // this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        isActivityAlive = true;

        // BIND_AUTO_CREATE creates the service if it is not running. The connection callback then
        // syncs the play/pause button.
        bindAudioService();

        // Starts the current song only on a fresh entry. A resume after the base class recorded a
        // pause, or a return from the notification, leaves the running audio alone.
        if (!_wasPaused && !_launchFromNotification) {
            sendPlaybackIntent(_song, false);
        }
        // Cleared after a single use, so a later ordinary resume is not mistaken for a
        // notification launch.
        _launchFromNotification = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Together with timePaused, this arms the nine-minute check in onResume.
        isActivityAlive = false;

        timePaused = SystemClock.elapsedRealtime();

        // The local copy shadows the field. unbindService throws IllegalArgumentException when the
        // connection is not bound, so the exception is swallowed.
        ServiceConnection mConnection = this.mConnection;
        if (mConnection != null) {
            try {
                this.unbindService(mConnection);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onConnectionChanged(ConnectionManager.ConnectionState state) {
        // Check for state change lets us know when we need to switch
        if(state == ConnectionManager.ConnectionState.ONLINE_DATA) {
            // Under a Wi-Fi-only streaming rule, switching to mobile data pauses a playing song
            // through the toggle, or otherwise closes the player. The message is shown in both
            // cases.
            if(ConnectionManager.canStreamOnlyOnWifi()) {
                if(mForegroundAudioServiceBinder != null && isSongPlaying) {
                    playPauseSong();
                } else {
                    finish();
                }
                showMobileDataDownloadMessage();
            }
        } else if(state == ConnectionManager.ConnectionState.OFFLINE) {
            // Only streamed audio depends on the network. Offline, the play/pause toggle is
            // applied; downloaded songs keep playing.
            if (mPlayMediaRequest != null && mPlayMediaRequest.isStreamingPlayback()) {
                playPauseSong();
            }
        }
    }

    @Override
    public void onOffline() {
        // Disabling the pager and holding a fake drag stops the user from swiping to another song
        // while offline.
        albumPager.setEnabled(false);
        // The guard keeps the fake drag from being started twice. onOnline ends it only when one
        // is active, because ViewPager.endFakeDrag throws when no fake drag is in progress.
        if(!albumPager.isFakeDragging()) {
            albumPager.beginFakeDrag();
        }
    }

    @Override
    public void onOnline() {
        albumPager.setEnabled(true);
        if(albumPager.isFakeDragging()) {
            albumPager.endFakeDrag();
        }
    }

    // Methods for playing and managing audio service
    protected void stopAudioService() {
        // Detaches the binder and stops the service. After this, sendPlaybackIntent uses the
        // startService path again.
        unbindAudioService();
        Log.d(TAG, "HorizonMusicPlayerActivityBase disconnected from foreground service ...");
        stopService(new Intent(this, ForegroundAudioService.class));
    }

    protected void bindAudioService() {
        Intent serviceIntent = new Intent(this, ForegroundAudioService.class);
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    protected void unbindAudioService() {
        // Runs only while bound. Any failure during teardown is logged, and mBound is still
        // cleared so this is not retried.
        if(mBound) {
            try {
                Log.d(TAG, "unbindAudioService: ");
                // The service is told to stop and to drop its activity reference before the binder
                // is released and the connection unbound.
                mForegroundAudioServiceBinder.getService().handleStop();
                mForegroundAudioServiceBinder.unbindActivity();
                mForegroundAudioServiceBinder = null;
                unbindService(mConnection);
            } catch (Exception e) {
                Log.e(TAG, "Failed to unbind service", e);
            }
            mBound = false;
        }
    }

    /**
     * Makes the song current, then either calls the bound binder directly or starts the service
     * with the song's name, artists, id and thumbnail as extras.
     */
    private void sendPlaybackIntent(SongItemModel song, boolean isNext) {
        _song = song;
        // The thumbnail comes from the content's album when one exists. Otherwise the song is
        // wrapped as an album to supply one.
        AlbumItemModel thumbAlbum = _contentData.getAlbum() != null ? _contentData.getAlbum() : ContentData.wrapSongInAlbum(_song);

        if (mBound) {
            mForegroundAudioServiceBinder.playSong(_song, thumbAlbum.getThumbnail());
        }else {
            Intent playIntent = new Intent(this, ForegroundAudioService.class);

            // Send the new song to the foreground service
            playIntent.setAction("com.evtetec.disneylife_goo.player.START_AUDIO_FOREGROUND_SERVICE");
            playIntent.putExtra("com.evtetec.disneylife_goo.player.SONG_DATA_NAME", _song.getName());
            playIntent.putExtra("com.evtetec.disneylife_goo.player.SONG_DATA_ARTISTS_NAMES", _song.getArtistNames());
            playIntent.putExtra("com.evtetec.disneylife_goo.player.SONG_DATA_ID", _song.getId());
            playIntent.putExtra("com.evtetec.disneylife_goo.player.SONG_DATA_THUMBNAIL", thumbAlbum.getThumbnail());

            startService(playIntent);
        }

        if(_contentData != null && _contentData.getAlbum() != null && _contentData.getAlbum().getName() != null) {
            _song.setAlbumName(_contentData.getAlbum().getName());
        }

        // Each new song restarts the 70% milestone and records a start event before the service
        // reports the song length.
        hasContentReached70Percent = false;
        _analyticsManager.trackPlaybackStarted(_song, mPlayMediaRequest.isStreamingPlayback());
        trackEndUserFlows();

        CTOManager.getInstance().trackMediaInitForCoreId(""+_song.getId(), ModuleContentType.Song,
                mPlayMediaRequest.isStreamingPlayback() ?
                        CTOManager.MediaPlayType.STREAM : CTOManager.MediaPlayType.DOWNLOADED,
                "audio_eng", null);
    }

    private void trackEndUserFlows() {
        _analyticsManager.trackEndUserFlowMusicContentPlaybackStarted();
    }

    /**
     * Closes the player: it sends the CLOSE state at the seek bar's position, blocks further
     * play/pause, stops the service, and finishes through onStopAudio(true). Both back press and
     * onDestroy call it.
     */
    public void quitPlayer(View target){
        Log.d(TAG, "quitPlayer");

        _analyticsManager.trackPlaybackEnded();
        _analyticsManager.trackBeginEndUserFlowPlayMusic(false);

        CTOManager.getInstance().trackContentStateForCoreId(""+_song.getId(), _song.getModuleContentType(),
                mPlayMediaRequest.isStreamingPlayback() ? CTOManager.MediaPlayType.STREAM : CTOManager.MediaPlayType.DOWNLOADED,
                mSeekbar.getProgress() * 1f, CTOManager.TrackingType.CLOSE);

        // Cleared before the service stops, so a late play/pause call cannot act on a service that
        // is shutting down.
        contentAvailable = false;
        stopAudioService();
        onStopAudio(true);
    }

    /**
     * Toggles shuffle while keeping the current song playing. The new order is pushed into the
     * album, and the pager is rebuilt around it.
     */
    public void shuffleAlbum(View target){
        ProgressOverlay.start(HorizonMusicPlayerActivityBase.this);

        if(!shuffleAlbum){
            shuffleAlbum = true;
            // Shuffles the list obtained from the album in place, after copying the original order
            // for the later restore.
            albumSongsBkUp = new ArrayList<>(albumSongs);
            Collections.shuffle(albumSongs);

            // Move the current song to the front of the shuffled list
            chosenTrack = albumSongs.indexOf(albumSongsBkUp.get(chosenTrack));
            // For [A,B,C,D] with chosenTrack 2 (C), shuffling to [D,C,A,B] gives index 1; swapping
            // positions 0 and 1 gives [C,D,A,B], with the current song first.
            Collections.swap(albumSongs, 0, chosenTrack);

            chosenTrack = 0;

            mShuffleButton.setBackground(ContextHelper.getDrawable(HorizonMusicPlayerActivityBase.this, R.drawable.rounded_circle_fill));
        } else {
            shuffleAlbum = false;

            // The position of the current song in the original order is looked up with equals, so
            // after unshuffling the same song stays selected.
            chosenTrack = albumSongsBkUp.indexOf(albumSongs.get(chosenTrack));
            albumSongs = albumSongsBkUp;

            mShuffleButton.setBackground(ContextHelper.getDrawable(HorizonMusicPlayerActivityBase.this, R.drawable.rounded_background_gone));
        }
        setButtonStates();
        // The reordered list and index are written into the album that setAlbumPager reads, so
        // chosenTrack and _song are re-derived from it.
        AlbumItemModel album = _contentData.getAlbum() != null ? _contentData.getAlbum() : ContentData.wrapSongInAlbum(_song);
        album.setSongs(albumSongs);
        album.setChosenTrack(chosenTrack);
        setAlbumPager(album);
        ProgressOverlay.stop(this);
    }

    /**
     * Steps back one track. With album repeat on, moving back from the first track wraps to the
     * last.
     */
    public void rewindSong(View target){
        buttonPressed = true;
        showProgressIndicator();
        _analyticsManager.trackPlaybackEnded();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CTOManager.getInstance().trackContentStateForCoreId(""+_song.getId(), _song.getModuleContentType(),
                        mPlayMediaRequest.isStreamingPlayback() ? CTOManager.MediaPlayType.STREAM : CTOManager.MediaPlayType.DOWNLOADED,
                        mSeekbar.getProgress() * 1f, CTOManager.TrackingType.PAUSE);
                CTOManager.getInstance().trackContentStateForCoreId(""+_song.getId(), _song.getModuleContentType(),
                        mPlayMediaRequest.isStreamingPlayback() ? CTOManager.MediaPlayType.STREAM : CTOManager.MediaPlayType.DOWNLOADED,
                        mSeekbar.getProgress() * 1f, CTOManager.TrackingType.MANUAL_STOP);
            }
        });

        // With 5 songs and chosenTrack 0 under album repeat, chosenTrack becomes 5 and the
        // pre-decrement below selects index 4. Without repeat it returns here, after the analytics
        // events above were already sent.
        if(chosenTrack-1 < 0){
            if(!repeatAlbum) return;
            else chosenTrack = albumSongs.size();
        }

        SongItemModel song = albumSongs.get(--chosenTrack);
        albumPager.setCurrentItem(chosenTrack);

        onPlayNext(song);
        if (_contentData.getAlbum() != null) _contentData.getAlbum().setChosenTrack(chosenTrack);
    }

    /**
     * Toggles play/pause through the binder. Until onContentInfoAvailable has run, the call is
     * ignored.
     */
    public void playPauseSong(){
        buttonPressed = true;

        if (!contentAvailable) return;

        if (mForegroundAudioServiceBinder != null) {
            mForegroundAudioServiceBinder.playPauseAudioTrack();
        }
        // Takes the state from the binder after the toggle. With no binder, the local flag is
        // simply flipped.
        isSongPlaying = mForegroundAudioServiceBinder != null ? mForegroundAudioServiceBinder.isPlaying() : !isSongPlaying;
        updatePlayPauseButton();
    }

    /**
     * Sends the begin/end flow event with the state after the toggle, so true means the call
     * started playback.
     */
    public void playPauseSongAndTrack(View target){
        playPauseSong();
        _analyticsManager.trackBeginEndUserFlowPlayMusic(isSongPlaying);
    }

    /**
     * Callbacks can arrive before the button has been found, hence the null guard.
     */
    private void updatePlayPauseButton() {
        if (mPlayPauseButton == null) {
            return;
        }
        mPlayPauseButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), isSongPlaying ? R.drawable.offline_pause : R.drawable.offline_play));
    }

    /**
     * Clears the progress display at once but delays the actual playback request, so rapid skips
     * end in a single request.
     */
    public void onPlayNext(final SongItemModel newSong) {
        if(_song == null) return;
        setButtonStates();

        // Tells the binder the current song is ending before the next one is queued.
        if (mForegroundAudioServiceBinder != null) {
            mForegroundAudioServiceBinder.onReceiveStopFromBinding();
        }

        // The UI resets are posted to each view's queue, so they run on the UI thread even when a
        // service callback triggers them.
        mPlaybackStatus.post(new Runnable() {
            @Override
            public void run() {
                mPlaybackStatus.setText("");
            }
        });
        mSeekbar.post(new Runnable() {
            @Override
            public void run() {
                mSeekbar.setProgress(0);
            }
        });
        mDurationText.post(new Runnable() {
            @Override
            public void run() {
                mDurationText.setText("");
            }
        });

        // Send the next song after a short delay, replacing any pending request.
        if(sendIntentRunnable != null) {
            mHandler.removeCallbacks(sendIntentRunnable);
        }
        // Each call cancels the pending request and posts its own. Three skips within 500 ms send
        // only the last song, 500 ms after the last skip.
        sendIntentRunnable = new Runnable() {
            @Override
            public void run() {
                sendPlaybackIntent(newSong, true);
            }
        };
        mHandler.postDelayed(sendIntentRunnable, 500);
    }

    /**
     * Steps forward one track. A null target marks auto-play from onEndOfContent.
     */
    public void forwardSong(View target){
        buttonPressed = true;
        showProgressIndicator();
        if (target != null) { //don't send analytics for auto-play
            _analyticsManager.trackPlaybackEnded();
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CTOManager.getInstance().trackContentStateForCoreId(_song.getId(), _song.getModuleContentType(),
                        mPlayMediaRequest.isStreamingPlayback() ? CTOManager.MediaPlayType.STREAM : CTOManager.MediaPlayType.DOWNLOADED,
                        mSeekbar.getProgress() * 1f, CTOManager.TrackingType.PAUSE);
                CTOManager.getInstance().trackContentStateForCoreId(_song.getId(), _song.getModuleContentType(),
                        mPlayMediaRequest.isStreamingPlayback() ? CTOManager.MediaPlayType.STREAM : CTOManager.MediaPlayType.DOWNLOADED,
                        mSeekbar.getProgress() * 1f, CTOManager.TrackingType.MANUAL_STOP);
            }
        });

        // On the last index the call does nothing unless album repeat is on. With 5 songs and
        // chosenTrack 4, the index becomes -1 and the pre-increment selects 0.
        if(chosenTrack+1 > albumSongs.size()-1) {
            if (!repeatAlbum) return;
            chosenTrack = -1;
        }

        SongItemModel song = albumSongs.get(++chosenTrack);
        albumPager.setCurrentItem(chosenTrack);

        onPlayNext(song);
        if (_contentData.getAlbum() != null) _contentData.getAlbum().setChosenTrack(chosenTrack);
    }

    /**
     * Restarts whatever chosenTrack points at. Repeat-one, album restart and playSong all use it.
     */
    public void playCurrentSong(View target){

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CTOManager.getInstance().trackContentStateForCoreId(""+_song.getId(), _song.getModuleContentType(),
                        mPlayMediaRequest.isStreamingPlayback() ? CTOManager.MediaPlayType.STREAM : CTOManager.MediaPlayType.DOWNLOADED,
                        mSeekbar.getProgress() * 1f, CTOManager.TrackingType.PAUSE);
            }
        });

        SongItemModel song = albumSongs.get(chosenTrack);
        albumPager.setCurrentItem(chosenTrack);
        onPlayNext(song);
        if (_contentData.getAlbum() != null) _contentData.getAlbum().setChosenTrack(chosenTrack);
    }

    /**
     * The parameter shadows the static field, so the class-qualified assignment is needed to
     * update the shared index.
     */
    public void playSong(int chosenTrack){
        showProgressIndicator();
        HorizonMusicPlayerActivityBase.chosenTrack = chosenTrack;
        playCurrentSong(null);
    }

    /**
     * Cycles the mode in the order off, repeat one, repeat album, off, and updates the button icon
     * and background to match.
     */
    public void repeat(View target){
        if(!repeatOnce && !repeatAlbum){
            repeatOnce = true;
            repeatAlbum = false;

            mReplayButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offline_repeat_one));
            mReplayButton.setBackground(ContextHelper.getDrawable(HorizonMusicPlayerActivityBase.this, R.drawable.rounded_circle_fill));


        } else if(repeatOnce && !repeatAlbum){
            repeatOnce = false;
            repeatAlbum = true;

            mReplayButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offline_repeat_album));
            mReplayButton.setBackground(ContextHelper.getDrawable(HorizonMusicPlayerActivityBase.this, R.drawable.rounded_circle_fill));
        } else if(repeatAlbum){
            repeatOnce = false;
            repeatAlbum = false;

            mReplayButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offline_repeat_off));
            mReplayButton.setBackground(ContextHelper.getDrawable(HorizonMusicPlayerActivityBase.this, R.drawable.rounded_background_gone));
        }
        // The skip buttons must be recomputed because album repeat enables both of them.
        setButtonStates();
    }

    /**
     * Only logs the text. No view shows it.
     */
    @Override
    public void setStatusText(String text) {
        Log.d(TAG, "Status: " + text);
    }

    /**
     * First signal that the song is ready. It unlocks play/pause, sets the seek bar range and
     * total time, and removes the loading overlay.
     */
    @Override
    public void onContentInfoAvailable(int contentLength) {
        contentAvailable = true;
        // Without a binder, playback is assumed to have started.
        isSongPlaying = mForegroundAudioServiceBinder != null ? mForegroundAudioServiceBinder.isPlaying() : true;
        updatePlayPauseButton();

        songLength = contentLength;
        ProgressOverlay.stop(this);
        if (mSeekbar != null) {
            mSeekbar.setMax(contentLength);
        }
        if (mDurationText != null) {
            mDurationText.setText(Tools.convertToNiceTime(contentLength));
        }
        setStatusText(MessageHelper.getLocalizedString(getResources().getString(R.string.audioPlaying)));
    }

    @Override
    public void onPlayerStateChanged(IMediaPlayer.PlayerState playerState) {
        // Each state sets the status, flag and button, then sends the matching CTOManager event.
        // PLAYING reports START at position 0.0; PAUSED and STOPPED report at the seek bar's
        // position. Other states are ignored.
        switch (playerState) {
            case PLAYING:
                setStatusText(MessageHelper.getLocalizedString(getResources().getString(R.string.audioPlaying)));
                isSongPlaying = true;
                updatePlayPauseButton();

                _analyticsManager.trackPlaybackStarted(_song, mPlayMediaRequest.isStreamingPlayback());
                CTOManager.getInstance().trackContentStateForCoreId(""+_song.getId(), ModuleContentType.Song,
                        mPlayMediaRequest.isStreamingPlayback() ?
                                CTOManager.MediaPlayType.STREAM : CTOManager.MediaPlayType.DOWNLOADED,
                        0.0f, CTOManager.TrackingType.START);
                break;
            case PAUSED:
                setStatusText(MessageHelper.getLocalizedString(getResources().getString(R.string.audioPaused)));
                isSongPlaying = false;
                updatePlayPauseButton();

                _analyticsManager.trackPlaybackPaused();
                CTOManager.getInstance().trackContentStateForCoreId(""+_song.getId(), ModuleContentType.Song,
                        mPlayMediaRequest.isStreamingPlayback() ?
                                CTOManager.MediaPlayType.STREAM : CTOManager.MediaPlayType.DOWNLOADED,
                        mSeekbar.getProgress() * 1f, CTOManager.TrackingType.PAUSE);
                break;
            case STOPPED:
                setStatusText(MessageHelper.getLocalizedString(getResources().getString(R.string.audioStopped)));
                isSongPlaying = false;
                updatePlayPauseButton();

                _analyticsManager.trackPlaybackEnded();
                CTOManager.getInstance().trackContentStateForCoreId(""+_song.getId(), ModuleContentType.Song,
                        mPlayMediaRequest.isStreamingPlayback() ?
                                CTOManager.MediaPlayType.STREAM : CTOManager.MediaPlayType.DOWNLOADED,
                        mSeekbar.getProgress() * 1f, CTOManager.TrackingType.MANUAL_STOP);
                break;
        }
    }

    /**
     * False until onContentInfoAvailable has set the max from the content length.
     */
    @Override
    public boolean seekBarMaxSet() {
        return (mSeekbar.getMax() != 0);
    }

    /**
     * Called by the service as playback advances. It moves the bar, shows the elapsed time, and
     * sends playhead, milestone and 70% events, then updates the remaining time.
     */
    @Override
    public void updateProgress(int progress) {
        mSeekbar.setProgress(progress);

        mPlaybackStatus.setText(Tools.convertToNiceTime(progress));

        // Percent values need a known length. This also prevents the division by max below from
        // dividing by zero.
        if (mSeekbar.getMax() == 0) {
            return;
        }
        int max = mSeekbar.getMax();
        _analyticsManager.updatePlaybackProgress(progress);

        // Sends an event only on multiples of 10 above the checkpoint. Progress 10 is sent, the
        // checkpoint becomes 20, and the next event comes at 30.
        if(progress > previousPlayheadCheckpoint && (progress % 10 == 0)){
            CTOManager.getInstance().trackPlayheadPositionForCoreId(""+_song.getId(), ModuleContentType.Song,
                    mPlayMediaRequest.isStreamingPlayback() ?
                            CTOManager.MediaPlayType.STREAM : CTOManager.MediaPlayType.DOWNLOADED,
                    progress*1f, 0);

            // Store the next checkpoint, 10 units ahead of the current progress
            previousPlayheadCheckpoint = progress + 10;
        }

        // Integer division: with progress 45,000 and max 180,000, percentComplete is 25 and the
        // index is 1. Below 10% the index is -1, and at 100% it is 9.
        int percentComplete = (progress * 100) / max;
        int percentCompleteIndex = (percentComplete / 10) - 1;

        // Track percent milestones and update the duration display
        if(percentCompleteIndex >= 0 && percentCompleteIndex <= _percentReached.length-1){
            // A milestone entry is sent once, and only after the percent passes that entry's own
            // threshold.
            if(percentComplete > _percentReached[percentCompleteIndex].percent
                    && !_percentReached[percentCompleteIndex].reached) {
                CTOManager.getInstance().trackPercentReachedForCoreId(""+_song.getId(), ModuleContentType.Song,
                        mPlayMediaRequest.isStreamingPlayback() ?
                                CTOManager.MediaPlayType.STREAM : CTOManager.MediaPlayType.DOWNLOADED,
                        percentComplete*1f, progress, 0, 0);
                _percentReached[percentCompleteIndex].reached = true;
            }

            // Unlike the milestone flags, this flag is reset for every song by sendPlaybackIntent.
            if (percentComplete >= 70 && !hasContentReached70Percent) {
                hasContentReached70Percent = true;
                _analyticsManager.trackPlayback70Percent(_song, getCoreId());
            }

            // Prefix a minus sign while more than 1000 of the song remains.
            int timeRemaining = songLength - progress;
            // This label is updated only inside the milestone index range, so below 10% it keeps
            // the total time set by onContentInfoAvailable.
            mDurationText.setText((timeRemaining > 1000 ? "-" : "") + Tools.convertToNiceTime(timeRemaining));
        }
    }

    /**
     * Refreshes the button from the binder's state. The activity closes only when shouldFinish is
     * true.
     */
    @Override
    public void onStopAudio(boolean shouldFinish) {
        isSongPlaying = mForegroundAudioServiceBinder != null ? mForegroundAudioServiceBinder.isPlaying() : false;

        updatePlayPauseButton();
        if (shouldFinish) {
            finish();
        }
    }

    /**
     * Decides what follows a finished song: repeat the same song, auto-advance, wrap to the first
     * track under album repeat, or stop and close.
     */
    @Override
    public void onEndOfContent() {

        // Repeat-one replays before the completion event is sent, so repeated plays are not
        // counted as completions.
        if (repeatOnce) {
            playCurrentSong(null);
            return;
        }

        _analyticsManager.trackPlaybackCompleted();

        // True only on the last index. Without album repeat the activity finishes; with it,
        // playback restarts at track 0.
        if (chosenTrack + 1 > albumSongs.size()-1) {
            if (!repeatAlbum) {
                onStopAudio(true);
                CTOManager.getInstance().trackContentStateForCoreId(""+_song.getId(), ModuleContentType.Song,
                        mPlayMediaRequest.isStreamingPlayback() ?
                                CTOManager.MediaPlayType.STREAM : CTOManager.MediaPlayType.DOWNLOADED,
                        mSeekbar.getProgress() * 1f, CTOManager.TrackingType.MANUAL_STOP);
            }
            else {
                ProgressOverlay.start(HorizonMusicPlayerActivityBase.this);
                chosenTrack = 0;
                playCurrentSong(null);
            }
        }
        else {
            // Passing null to forwardSong skips its trackPlaybackEnded call, since completion was
            // already recorded above.
            _analyticsManager.trackUpNextAutoPlay(_song.getName());
            forwardSong(null);
        }
    }

    /**
     * Reports a generic playback error through the base class and marks the play-music flow as
     * failed.
     */
    @Override
    public void onError() {
        reportError(PlaybackErrors.UNEXPECTED_ERROR, "and_csg_music_playback_error_");
        _analyticsManager.trackFailUserFlowPlayMusic();
    }

    /**
     * Pauses when the phone starts ringing. The try block also catches the NullPointerException
     * thrown when no binder is present.
     */
    @Override
    protected void onPhoneStateChange(int state) {
        try {
            if (state == TelephonyManager.CALL_STATE_RINGING && isSongPlaying) {
                mForegroundAudioServiceBinder.playPauseAudioTrack();
                isSongPlaying = false;
                updatePlayPauseButton();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed to pause on phone state change", ex);
        }
    }

    /**
     * The cover layout depends on the configuration, so the pager is rebuilt. Shuffle survives
     * because shuffleAlbum wrote the new order into the album.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // For single-song content the album may be null. setAlbumPager then wraps _song and resets
        // the index to 0.
        setAlbumPager(_contentData.getAlbum());
    }

    /**
     * Enables the skip buttons for the current position. Album repeat enables both, since either
     * direction wraps.
     */
    private void setButtonStates(){
        if(repeatAlbum){
            setImageButtonEnabled(mSkipBackButton, true, R.drawable.offline_skip_back);
            setImageButtonEnabled(mSkipForwardButton, true, R.drawable.offline_skip_forward);
            return;
        }
        // The checks below still run and set each button again. For a single song at index 0, both
        // buttons still end up disabled.
        if(albumSongs.size() <= 1) {
            setImageButtonEnabled(mSkipBackButton, false, R.drawable.offline_skip_back);
            setImageButtonEnabled(mSkipForwardButton, false, R.drawable.offline_skip_forward);
        }
        if (chosenTrack == 0) {
            setImageButtonEnabled(mSkipBackButton, false, R.drawable.offline_skip_back);
        } else {
            setImageButtonEnabled(mSkipBackButton, true, R.drawable.offline_skip_back);
        }
        if (chosenTrack == albumSongs.size() - 1) {
            setImageButtonEnabled(mSkipForwardButton, false, R.drawable.offline_skip_forward);
        } else {
            setImageButtonEnabled(mSkipForwardButton, true, R.drawable.offline_skip_forward);
        }
    }

    /**
     * Posted to the button's queue so the change runs on the UI thread. A disabled button gets a
     * grayscale copy of its icon.
     */
    private void setImageButtonEnabled(final ImageButton item, final boolean enabled, final int iconResId) {
        item.post(new Runnable() {
            @Override
            public void run() {
                item.setEnabled(enabled);
                Drawable originalDrawable = ContextHelper.getDrawable(getActivity(), iconResId);
                Drawable newDrawable = enabled ? originalDrawable : convertDrawableToGrayScale(originalDrawable);
                item.setImageDrawable(newDrawable);
            }
        });
    }

    /**
     * Returns null for null input. Otherwise it returns the mutated drawable with a gray tint.
     */
    private Drawable convertDrawableToGrayScale(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // mutate() gives this drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource.
        Drawable newDrawable = drawable.mutate();
        // SRC_IN keeps the icon's alpha and paints every visible pixel gray.
        newDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        return newDrawable;
    }

    /**
     * This player does not need a license, so the base class hook does nothing.
     */
    @Override
    public synchronized void retrieveLicense() {
        // do nothing
    }

    /**
     * Media button presses from the service go through the same content-available gate as the
     * on-screen button.
     */
    @Override
    public void onMediaButton() {
        playPauseSong();
    }

    /**
     * Pauses when headphones are removed, so audio does not switch to the speaker.
     */
    @Override
    public void onHeadsetUnplugged() {
        if (isSongPlaying) {
            mForegroundAudioServiceBinder.playPauseAudioTrack();
            isSongPlaying = false;
            updatePlayPauseButton();
        }
    }

    /**
     * The listener's callbacks are both empty. The request is made only for its effect in
     * CsgManager.
     */
    private void updateTokenInBackground() {
        CsgManager.PaymentSessionTokenListener listener = new CsgManager.PaymentSessionTokenListener() {
            @Override
            public void onSuccess(PaymentSessionTokenModel paSessionToken) {
                // do nothing
            }

            @Override
            public void onError(HorizonHttpError error) {
                // do nothing
            }
        };
        // Async call to refresh the payment session token; the result is ignored.
        CsgManager.getInstance(this).getPaymentSessionToken(listener);
    }

    /**
     * Lets the anonymous runnables, such as the one in setImageButtonEnabled, obtain a context
     * without qualifying this.
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    //region Support for Player Mini - stubs
    public void switchToMiniPlayer(View target) {
        // do nothing;
    }

    @Override
    public void updatePlayMediaRequest(PlayMediaRequest request) {
        // do nothing;
    }
    //endregion
}
