/*
 * Plays VOD content with an ExoPlayer 2 SimpleExoPlayer behind the IMediaPlayer contract. play
 * builds the DRM session manager, track selector, player and media source in that order, then
 * prepares the player. The player's callbacks (playerListener, videoListener, textOutput) pass
 * state, size, caption and error events to the event listener in initArgs, and they call
 * updateContentInfo, which creates one TrackParser once track info is mapped. The player,
 * trackSelector, trackParser and progressUpdater fields are shared by all methods; stop and
 * releaseResources clear them, so the next play call rebuilds everything.
 */
package com.sollaza.sdk.lib.an.exoplayer;

import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.sollaza.sdk.lib.an.exoplayer.datasource.AscendonHttpDataSourceFactory;
import com.sollaza.sdk.lib.an.exoplayer.datasource.LocalDataSourceFactory;
import com.sollaza.sdk.lib.an.exoplayer.datasource.TlsAscendonHttpDataSourceFactory;
import com.sollaza.sdk.lib.an.exoplayer.download.DashOnDemandDownloadAgent;
import com.sollaza.sdk.lib.an.exoplayer.download.DashOnDemandItemUrlToLocalPathTranslator;
import com.sollaza.sdk.lib.an.exoplayer.drm.WidevineDrm;
import com.sollaza.sdk.lib.an.exoplayer.exceptions.AscExoPlayerExceptionHelper;
import com.sollaza.sdk.lib.an.exoplayer.utils.MediaSourceUtil;
import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.playback.SideloadedCaption;
import com.cd.sdk.lib.models.requests.AcquireLicenseRequest;
import com.cd.sdk.lib.playback.MediaPlaybackInfo;
import com.cd.sdk.lib.playback.TimedPlaybackProgressUpdater;
import com.cd.sdk.lib.playback.captions.IForcedCaptionTrackHandler;
import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.Strings;
import sdk.contentdirect.common.utilities.ListUtil;
import sdk.contentdirect.db.persistentmodels.PersistentDashDownload;
import sdk.contentdirect.db.tables.DashDownloadTable;

public class AscExoPlayer implements IMediaPlayer
{

	private final AscExoPlayerInitArgs initArgs;
	/**
	 * Chosen on each play call (fixed bitrate for downloaded content, adaptive otherwise) and
	 * handed to the TrackParser.
	 */
	private TrackSelection.Factory trackSelectionFactory;
	private SimpleExoPlayer player;
	private DefaultTrackSelector trackSelector;
	private PlaybackDebugLogger debugLogger;
	/**
	 * Set true just before onPlayerReady and cleared right after prepare.
	 */
	private boolean awaitingPrepare;
	private DashOnDemandDownloadAgent downloadAgent;
	private TrackParser trackParser;

	/**
	 * Streaming sources report transfers to the shared bandwidth meter, while the local factory
	 * maps segment URLs to downloaded files.
	 */
	private DataSource.Factory streamSourceFactory;
	private DataSource.Factory localSourceFactory;

	private TimedPlaybackProgressUpdater progressUpdater;
	private Handler handler;
	/**
	 * True from play until the first buffering, ready or error callback; getPlayerState reports
	 * INITIALIZING only while the player is in none of the ready, buffering or ended states.
	 */
	private boolean initializing = false;
	/**
	 * Serves DASH manifests of downloaded content from local storage.
	 */
	private final DataSource.Factory manifestLocalStoreFactory;


	/**
	 * Width and height come from the first nonzero size report only, and hasVideoSize gates resize
	 * until a size has been seen.
	 */
	private int videoWidth;
	private int videoHeight;
	private boolean hasVideoSize;

	/**
	 * Static, so every instance shares one bandwidth estimate across sessions.
	 */
	private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();


	public AscExoPlayer(AscExoPlayerInitArgs initArgs)
	{
		this.initArgs = initArgs;
		streamSourceFactory = createDataSourceFactory(true);
		localSourceFactory = createLocalDataSourceFactory();
		manifestLocalStoreFactory = this.initArgs.getDependencyProvider().getManifestLocalStoreSourceFactory(this.initArgs.getContext());
		// new Handler() binds to the calling thread's Looper, so the constructor must run on a
		// Looper thread; DRM, media source and progress callbacks are posted here.
		handler = new Handler();
	}

	private DataSource.Factory createLocalDataSourceFactory()
	{
		String userAgent = Util.getUserAgent(this.initArgs.getContext(), this.initArgs.getApplicationName());
		return new LocalDataSourceFactory(userAgent, bandwidthMeter, new DashOnDemandItemUrlToLocalPathTranslator(this.initArgs.getContext()));
	}

	@Override
	public int getPlayerState()
	{
		if (player != null)
		{
			// Maps ExoPlayer states: ready or buffering gives PLAYING or PAUSED by playWhenReady,
			// e.g. READY with playWhenReady false gives PAUSED; idle falls through.
			if (player.getPlaybackState() == ExoPlayer.STATE_READY || player.getPlaybackState() == ExoPlayer.STATE_BUFFERING)
			{
				return (player.getPlayWhenReady() ? PlayerState.PLAYING : PlayerState.PAUSED).getValue();
			}
			else if (player.getPlaybackState() == ExoPlayer.STATE_ENDED)
			{
				return PlayerState.STOPPED.getValue();
			}
		}
		if (initializing)
		{
			return PlayerState.INITIALIZING.getValue();
		}
		return PlayerState.NONE.getValue();
	}

	@Override
	public boolean isLive()
	{
		return false;
	}

	@Override
	public long getPlaybackPositionSeconds()
	{
		if (player != null)
		{
			// Integer division truncates, e.g. 61999 ms gives 61.
			return player.getCurrentPosition()/1000;
		}
		return 0;
	}

	@Override
	public long getContentDuration()
	{
		if (player != null)
		{
			// Milliseconds as the player reports them, which is C.TIME_UNSET while the duration is
			// unknown.
			return player.getDuration();
		}
		return 0;
	}

	@Override
	public long getContentDurationSeconds()
	{
		return getContentDuration()/1000;
	}

	@Override
	public void setAudioSelection(Integer selectedAudioTrackIndex)
	{
		// Does nothing until updateContentInfo has built the parser, i.e. until tracks are mapped.
		if (this.trackParser != null)
		{
			trackParser.setAudioTrack(selectedAudioTrackIndex);
		}
	}

	@Override
	public void setCCSelection(Integer selectedCCTrackIndex)
	{
		// A forced caption handler, when configured, takes over caption selection; otherwise the
		// track parser applies it directly.
		if (this.initArgs.getForcedCaptionTrackHandler() != null)
		{
			if (this.initArgs.getForcedCaptionTrackHandler() != null)
			{
				initArgs.getForcedCaptionTrackHandler().setCaptionTrack(selectedCCTrackIndex);
			}
		}
		else
		{
			if (this.trackParser != null)
			{
				trackParser.setSubtitleTrack(selectedCCTrackIndex);
			}
		}
	}


	@Override
	public void play(AcquireLicenseRequest lir, String contentUrl, Enums.MediaFormatType mediaType, boolean playWhenReady, int startPositionInSeconds, Enums.CaptionTypePreference displayCaptions,
			List<SideloadedCaption> sideloadedCaptions, Integer maxBitrate)
	{
		applySubtitleStyle();
		initializing = true;
		downloadAgent = DashOnDemandDownloadAgent.getAgent(this.initArgs.getContext(), contentUrl);
		// The stored download record decides whether an offline DRM key and local file sources are
		// used.
		PersistentDashDownload download = DashDownloadTable.retrieveByContentUrl(this.initArgs.getContext(), contentUrl);
		DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
		try
		{
			drmSessionManager = createDrmSessionManager(download, lir);
		}
		catch (UnsupportedDrmException e)
		{
			SdkLog.getLogger().log(Level.SEVERE, "Error initializing drm manager", e);
			// The device's Widevine level picks the error type; in both cases play returns before
			// any player exists.
			if (WidevineDrm.getDeviceWidevineDRMProvisioningLevel(this.initArgs.getContext()) == WidevineDrm.WidewineDeviceProvisioning.DRM_NOT_SUPPORTED)
			{
				this.initArgs.getEventListener().onError(PlaybackEventListener.PlaybackErrorType.DRM_NOT_SUPPORTED, e);
			}
			else
			{
				this.initArgs.getEventListener().onError(PlaybackEventListener.PlaybackErrorType.DRM_GENERAL, e);
			}
			return;
		}

		// This decision uses the download agent, while buildMediaSource below is told about local
		// files from the stored record.
		boolean useDownloadedContent = this.downloadAgent != null && this.downloadAgent.isFullyDownloaded();
		if (useDownloadedContent)
		{
			long targetBitrate = this.downloadAgent.getDownloadedVideoBitRate();
			SdkLog.getLogger().log(Level.INFO, "Bitrate to play for downloaded content: " + targetBitrate);
			// Pins video selection to the bitrate that was downloaded.
			trackSelectionFactory = new DownloadedVideoTrackSelection.Factory(targetBitrate);
		}
		else
		{
			trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
		}
		trackSelector = new DefaultTrackSelector(trackSelectionFactory);
		if (Strings.isNotNullOrWhiteSpace(this.initArgs.getEventListener().getAudioTrackLanguagePreference()))
		{
			SdkLog.getLogger().log(Level.INFO, "Initial audio track set: " + this.initArgs.getEventListener().getAudioTrackLanguagePreference());
			trackSelector.setParameters(trackSelector.getParameters().withPreferredAudioLanguage(this.initArgs.getEventListener().getAudioTrackLanguagePreference()));
		}
		// The cap applies only to streaming; null or a value of zero or less means no cap.
		if (!useDownloadedContent && maxBitrate != null && maxBitrate.intValue() > 0)
		{
			SdkLog.getLogger().log(Level.SEVERE, "Max video bitrate set: " + maxBitrate.toString());
			trackSelector.setParameters(trackSelector.getParameters().withMaxVideoBitrate(maxBitrate));
		}
		// extension renderer mode 0: extension renderers off
		player = ExoPlayerFactory.newSimpleInstance(this.initArgs.getContext(), trackSelector, new DefaultLoadControl(), drmSessionManager, 0);
		player.addListener(playerListener);
		debugLogger = new PlaybackDebugLogger(trackSelector);
		player.addListener(debugLogger);
		player.setAudioDebugListener(debugLogger);
		player.setVideoDebugListener(debugLogger);
		player.setMetadataOutput(debugLogger);
		player.addListener(playerListener);
		player.setVideoListener(videoListener);
		player.setTextOutput(textOutput);
		// Only TextureView and SurfaceView get video; any other view, or none, leaves the player
		// without a video surface.
		attachVideoSurface();
		awaitingPrepare = true;
		player.setPlayWhenReady(true);
		// The listener gets the player before prepare, so it can attach to it before media loads.
		this.initArgs.getEventListener().onPlayerReady(player);
		if (awaitingPrepare)
		{
			MediaSource s = buildMediaSource(Uri.parse(contentUrl), mediaType, download != null && download.isFullyDownloaded());
			if (ListUtil.isNotNullOrEmpty(sideloadedCaptions))
			{
				SdkLog.getLogger().log(Level.INFO, "Side loaded captions exist. Switching media source.");
				// Sideloaded captions are merged into the main source; their loader does not feed
				// the bandwidth meter.
				s = MediaSourceUtil.mergeCaptionsMediaSource(s, sideloadedCaptions, createDataSourceFactory(false), displayCaptions);
			}
			if (startPositionInSeconds > 0)
			{
				// Seeking before prepare sets the start position, e.g. 90 s becomes 90000 ms.
				player.seekTo(startPositionInSeconds * 1000);
			}
			// resetPosition is true only when starting from zero, so a start offset seeked above
			// is kept.
			player.prepare(s, startPositionInSeconds > 0 ? false : true, false);
			awaitingPrepare = false;
			// May do nothing yet if tracks are not mapped; the player listener calls it again on
			// every state change.
			updateContentInfo();
		}
	}

	/**
	 * An offline key set takes priority over a license request; with neither, null is returned and
	 * the player gets no DRM session manager.
	 */
	private DrmSessionManager<FrameworkMediaCrypto> createDrmSessionManager(PersistentDashDownload download, AcquireLicenseRequest lir) throws UnsupportedDrmException
	{
		DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
		if (download != null && download.drmKeyId != null)
		{
			// no license request for downloaded drm contents: use key set id
			// from offline download
			drmSessionManager = createDrmManager(C.WIDEVINE_UUID, null, null);
			((DefaultDrmSessionManager<FrameworkMediaCrypto>) drmSessionManager).setMode(DefaultDrmSessionManager.MODE_PLAYBACK, download.getDrmKeyIdByteArray());
		}
		else if (lir != null && lir.authToken != null)
		{
			drmSessionManager = createLicenseDrmSessionManager(lir);
		}
		return drmSessionManager;
	}

	private DrmSessionManager<FrameworkMediaCrypto> createLicenseDrmSessionManager(AcquireLicenseRequest lir)
			throws UnsupportedDrmException
	{
		DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
		if (lir != null && lir.authToken != null)
		{
			// The token travels as a LicenseRequestToken property on the Widevine key request.
			UUID drmSchemeUuid = C.WIDEVINE_UUID;
			Map<String, String> optionalKeyRequestParameters = new HashMap<String, String>(1);
			optionalKeyRequestParameters.put("LicenseRequestToken", lir.authToken);
			drmSessionManager = createDrmManager(drmSchemeUuid, lir.getlicenseAcquisitionURL(C.WIDEVINE_UUID), optionalKeyRequestParameters);
		}
		return drmSessionManager;
	}

	private void applySubtitleStyle()
	{
		// A SubtitleView takes the user's system caption style and text size; other outputs are
		// left as they are.
		if (this.initArgs.getTextRendererOutput() != null && this.initArgs.getTextRendererOutput() instanceof SubtitleView)
		{
			((SubtitleView) this.initArgs.getTextRendererOutput()).setUserDefaultStyle();
			((SubtitleView) this.initArgs.getTextRendererOutput()).setUserDefaultTextSize();
		}
	}

	private MediaSource buildMediaSource(Uri uri, Enums.MediaFormatType mediaType, boolean downloadedContent)
	{
		SdkLog.getLogger().log(Level.INFO, "Building source, media type: " + mediaType);
		// Manifest loaders do not feed the bandwidth meter, while chunk loaders for HLS,
		// SmoothStreaming and streamed DASH do; only DASH uses the downloaded flag, and any other
		// format type throws.
		switch (mediaType)
		{
		case HLS:
			return new HlsMediaSource(uri, streamSourceFactory, handler, debugLogger);
		case SmoothStreaming:
			return new SsMediaSource(uri, createDataSourceFactory(false), new DefaultSsChunkSource.Factory(streamSourceFactory), handler, debugLogger);
		case Dash:
		{
			// Downloaded DASH reads both the manifest and segments locally; otherwise both come
			// over the network.
			return new DashMediaSource(uri, downloadedContent ? manifestLocalStoreFactory : createDataSourceFactory(false), new DefaultDashChunkSource.Factory(
					downloadedContent ? localSourceFactory : streamSourceFactory), handler, debugLogger);
		}
		case MP4:
		case ISMV:
			// A single fragmented MP4 file: the extractors factory includes the fragmented MP4
			// extractor.
			return new ExtractorMediaSource(uri, streamSourceFactory, new DefaultExtractorsFactory(), handler, debugLogger);
		default:
		{
			throw new IllegalStateException("Unsupported type: " + mediaType);
		}
		}
	}

	private DataSource.Factory createDataSourceFactory(boolean trackTransferBandwidth)
	{
		// true shares the static meter; false builds a factory that leaves bandwidth estimates
		// untouched.
		return buildDataSourceFactory(trackTransferBandwidth ? bandwidthMeter : null);
	}

	public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter)
	{
		// DefaultDataSourceFactory handles file, asset and content URIs itself and passes http and
		// https to the given HTTP factory.
		return new DefaultDataSourceFactory(initArgs.getContext(), bandwidthMeter,
				buildHttpDataSourceFactory(bandwidthMeter));
	}

	SimpleExoPlayer.VideoListener videoListener = new SimpleExoPlayer.VideoListener()
	{

		@Override
		public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio)
		{
			long nowMs = player != null ? player.getCurrentPosition() : 0;
			SdkLog.getLogger().log(Level.FINEST, "onVideoSizeChanged called: " + nowMs + "(" + width + "/" + height + ")");
			// Zero sizes are logged and ignored, leaving the stored size and hasVideoSize
			// unchanged.
			if (width == 0 || height == 0)
			{
				SdkLog.getLogger().log(Level.SEVERE, "invalid video width(" + width + ") or height(" + height + ")");
				return;
			}
			// Either this class resizes the surface itself or it only forwards the new size to the
			// listener.
			if (!initArgs.getAvoidSurfaceResizing())
			{
				// Only the first size is kept, so later size changes do not alter the aspect ratio
				// used by resize.
				if (videoWidth == 0)
				{
					videoWidth = width;
					videoHeight = height;
				}
				hasVideoSize = true;
				if (initArgs != null)
				{
					resize(initArgs.getScreenWidth(), initArgs.getScreenHeight());
				}
			}
			else
			{
				initArgs.getEventListener().onVideoSizeChanged(width, height, pixelWidthHeightRatio);
			}
		}

		@Override
		public void onRenderedFirstFrame()
		{
			// First frame marks playback start for video; audio-only playback starts from
			// STATE_READY instead.
			onPlaybackStarted();
		}

	};

	private void attachVideoSurface()
	{
		if (initArgs.getSurfaceView() instanceof TextureView)
		{
			player.setVideoTextureView((TextureView) initArgs.getSurfaceView());
		}
		else if (initArgs.getSurfaceView() instanceof SurfaceView)
		{
			player.setVideoSurfaceView((SurfaceView) initArgs.getSurfaceView());
		}
	}

	@Override
	public void pause()
	{
		if (player != null)
		{
			player.setPlayWhenReady(false);
		}
	}

	@Override
	public void resume()
	{
		if (player != null)
		{
			player.setPlayWhenReady(true);
			// Restarts progress ticks.
			if (this.progressUpdater != null)
			{
				this.progressUpdater.postProgressSecond();
			}
		}
	}

	@Override
	public void stop()
	{
		// The player is released before the progress updater, and the listener hears
		// onPlaybackStopped last.
		releasePlayer();
		if (this.progressUpdater != null)
		{
			this.progressUpdater.release();
			this.progressUpdater = null;
		}
		// The playback controller starts a queued request when it hears of the stop.
		this.initArgs.getEventListener().onPlaybackStopped();
	}

	private void releasePlayer()
	{
		if (player != null)
		{
			player.release();
			player = null;
			trackSelector = null;
			// The parser reads the released player's tracks: the next play builds its own.
			trackParser = null;
			debugLogger = null;
		}
		// Called even when no player existed, so the listener sees a release on every stop.
		this.initArgs.getEventListener().onPlayerReleased();
	}

	@Override
	public int seekTo(int positionInSec)
	{
		// Requires play to have created the player; the value is passed through unchanged and
		// returned as is.
		player.seekTo(positionInSec);
		return positionInSec;
	}

	@Override
	public void releaseResources()
	{
		// Unlike releasePlayer, this sends no onPlayerReleased and leaves progressUpdater,
		// trackSelector and debugLogger in place.
		if (player != null)
		{
			player.release();
			player = null;
			trackParser = null;
			trackSelectionFactory = null;
			downloadAgent = null;
		}
	}

	private DefaultDrmSessionManager<FrameworkMediaCrypto> createDrmManager(UUID uuid, String licenseUrl, Map<String, String> optionalKeyRequestParams)
			throws UnsupportedDrmException
	{
		// Below API 18 the platform has no MediaDrm, so no manager is built and the player gets
		// none.
		if (Util.SDK_INT < 18)
		{
			return null;
		}
		// License requests go through the TLS HTTP factory and never feed the bandwidth meter.
		HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, createTlsHttpDataSourceFactory(false));
		if (optionalKeyRequestParams != null)
		{
			for (Map.Entry<String, String> param : optionalKeyRequestParams.entrySet())
			{
				drmCallback.setKeyRequestProperty(param.getKey(), param.getValue());
			}
		}
		// FrameworkMediaDrm.newInstance throws UnsupportedDrmException when the scheme is
		// unsupported; play handles that case.
		return new DefaultDrmSessionManager<FrameworkMediaCrypto>(uuid, FrameworkMediaDrm.newInstance(uuid), drmCallback, null, handler, debugLogger);
	}

	private HttpDataSource.Factory createTlsHttpDataSourceFactory(boolean trackTransferBandwidth)
	{
		return buildTlsHttpDataSourceFactory(trackTransferBandwidth ? bandwidthMeter : null);
	}

	public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter)
	{
		String userAgent = Util.getUserAgent(initArgs.getContext(), initArgs.getApplicationName());
		// Plain HTTP factory for media and manifests; license requests use the TLS variant below.
		return new AscendonHttpDataSourceFactory(userAgent, bandwidthMeter);
	}

	public HttpDataSource.Factory buildTlsHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter)
	{
		String userAgent = Util.getUserAgent(initArgs.getContext(), initArgs.getApplicationName());
		return new TlsAscendonHttpDataSourceFactory(userAgent, bandwidthMeter);
	}

	/**
	 * Runs on each first rendered frame, or with no video surface once the player is ready, and
	 * creates a fresh progress updater that starts ticking at once.
	 */
	private void onPlaybackStarted()
	{
		this.initArgs.getEventListener().onPlaybackStarted();
		if (this.progressUpdater != null)
		{
			// The old updater is released first so only one timer posts progress.
			this.progressUpdater.release();
		}
		this.progressUpdater = new TimedPlaybackProgressUpdater(this, this.initArgs.getEventListener(), handler, false, isLive());
		this.progressUpdater.postProgressSecond();
	}

	@Override
	public void resize(int screenWidth, int screenHeight)
	{
		View v = this.initArgs.getSurfaceView();
		if (v != null && hasVideoSize)
		{
			ViewGroup.LayoutParams vl = v.getLayoutParams();
			int w = screenWidth;
			int h = screenHeight;

			SdkLog.getLogger().log(Level.FINE, "setSurfaceSize screenWidth=" + w + "; screenHeight=" + h);
			SdkLog.getLogger().log(Level.FINE, "setSurfaceSize mVideoWidth=" + videoWidth + "; mVideoHeight=" + videoHeight);

			// Fit inside the screen with the aspect kept, e.g. screen 1920x1200 and video 1280x720
			// give factors 1.5 and 1.667, so 1.5 and a 1920x1080 surface.
			float factor = Math.min(w / (float) videoWidth, h / (float) videoHeight);
			SdkLog.getLogger().log(Level.FINE, "setSurfaceSize scale=" + factor);

			int scaledWidth = (int) (videoWidth * factor);
			int scaledHeight = (int) (videoHeight * factor);
			SdkLog.getLogger().log(Level.FINE, "setSurfaceSize - setting layout in  landscape mode: " + scaledWidth + "/" + scaledHeight);
			vl.width = scaledWidth;
			vl.height = scaledHeight;
			v.setLayoutParams(vl);
		}
	}

	/**
	 * This player handles only VOD, so the live and cancel members keep fixed values and ignore
	 * input.
	 */
	@Override
	public void setLiveStreamSought(boolean flag)
	{
	}

	@Override
	public void setIsCancelled(boolean flag)
	{
	}

	@Override
	public boolean isCancelled()
	{
		return false;
	}

	@Override
	public boolean getIsLiveStream()
	{
		return false;
	}

	private final TextRenderer.Output textOutput = new TextRenderer.Output()
	{

		@Override
		public void onCues(List<Cue> cues)
		{
			if (initArgs.getTextRendererOutput() != null)
			{
				// Cues go to the configured output only; without one they are dropped.
				initArgs.getTextRendererOutput().onCues(cues);
			}
		}
	};

	@Override
	public String getLibraryInfo()
	{
		return "Asc Exoplayer/2.5.3";
	}

	private void updateContentInfo()
	{
		// Runs once per player: after prepare and on each state change until track info is mapped
		// and a parser exists.
		if (!hasTrackParser() && hasMappedTracks())
		{
			trackParser = new TrackParser(trackSelector, player, trackSelectionFactory, initArgs.getForcedCaptionTrackHandler());
			AscExoContentInfo contentInfo = trackParser.buildContentInfo();
			if (initArgs.getForcedCaptionTrackHandler() != null)
			{
				// The forced caption handler gets the parsed formats, and the CC list offered to
				// the listener is replaced by its non-forced tracks.
				IForcedCaptionTrackHandler.InitArgs forcedInitArgs = new IForcedCaptionTrackHandler.InitArgs(contentInfo.getCCTrackFormats(), contentInfo.getAudioTrackFormats(), trackParser, this.initArgs.getEventListener());
				initArgs.getForcedCaptionTrackHandler().initialize(forcedInitArgs);
				contentInfo.setCCLanguages(initArgs.getForcedCaptionTrackHandler().getNonForcedCaptionTracks());
			}
			// Duration is passed in milliseconds as an int.
			initArgs.getEventListener().onPlaybackContentInformationAvailable(new MediaPlaybackInfo((int)getContentDuration(), contentInfo));
			selectInitialSubtitleTrack();
		}
	}

	private void selectInitialSubtitleTrack()
	{
		// Applied after content info is sent, through setCCSelection so a forced caption handler
		// is respected.
		setCCSelection(initArgs.getEventListener() != null ? initArgs.getEventListener().getInitialSubtitleTrack() : null);
	}

	private boolean hasTrackParser()
	{
		return this.trackParser != null;
	}

	private boolean hasMappedTracks()
	{
		// Null until the track selector has mapped tracks to renderers.
		return trackSelector.getCurrentMappedTrackInfo() != null;
	}

	private final ExoPlayer.EventListener playerListener = new ExoPlayer.EventListener()
	{

		@Override
		public void onTimelineChanged(Timeline timeline, Object manifest)
		{
		}

		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections)
		{
		}

		@Override
		public void onLoadingChanged(boolean isLoading)
		{
		}

		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
		{
			// Called on every state change; it stops doing work once a parser exists.
			updateContentInfo();
			if (playbackState == ExoPlayer.STATE_BUFFERING)
			{
				// Buffering or ready ends the INITIALIZING report in getPlayerState.
				initializing = false;
				initArgs.getEventListener().onBufferingBegin();
			}
			else if (playbackState == ExoPlayer.STATE_ENDED)
			{
				initArgs.getEventListener().onEndOfContent();
			}
			else if (playbackState == ExoPlayer.STATE_READY)
			{
				initializing = false;
				initArgs.getEventListener().onBufferingEnd();
				// With no video surface (audio) no first frame is rendered, so playback starts once ready.
				if (progressUpdater == null && initArgs.getSurfaceView() == null)
				{
					onPlaybackStarted();
				}
			}
		}

		@Override
		public void onRepeatModeChanged(int repeatMode)
		{
		}

		@Override
		public void onPlayerError(ExoPlaybackException error)
		{
			// Errors also end initialization; AscExoPlayerExceptionHelper maps the exception to a
			// playback error type.
			initializing = false;
			initArgs.getEventListener().onError(AscExoPlayerExceptionHelper.makeErrorType(error), error);
		}

		@Override
		public void onPositionDiscontinuity()
		{
		}

		@Override
		public void onPlaybackParametersChanged(PlaybackParameters playbackParameters)
		{
		}

	};

	/**
	 * Caption visibility calls have no effect in this player.
	 */
	@Override
	public void hideCaptions()
	{
	}

	@Override
	public void showCaptions()
	{
	}

	@Override
	public void clearCaptions()
	{
	}

}
