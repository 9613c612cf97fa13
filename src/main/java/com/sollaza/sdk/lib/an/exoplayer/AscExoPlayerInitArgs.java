/*
 * Holds the settings AscExoPlayer reads: context, video view, caption output, application name for
 * the user agent, DASH dependency provider, forced caption handler and the resizing flag, while
 * the event listener and screen size go to the PlayerInitArgs constructor.
 */
package com.sollaza.sdk.lib.an.exoplayer;

import android.content.Context;
import android.view.View;

import com.sollaza.sdk.lib.an.exoplayer.download.DashDependencyProvider;
import com.cd.sdk.lib.playback.PlayerInitArgs;
import com.cd.sdk.lib.playback.captions.IForcedCaptionTrackHandler;
import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;
import com.google.android.exoplayer2.text.TextRenderer;

public class AscExoPlayerInitArgs extends PlayerInitArgs
{

	private Context context;
	/**
	 * A TextureView or SurfaceView gets video; any other view or null means no video surface, and
	 * playback counts as started once ready.
	 */
	private View surfaceView;
	private DashDependencyProvider dependencyProvider;
	/**
	 * A SubtitleView here also gets the user's caption style applied.
	 */
	private TextRenderer.Output textRendererOutput;
	private String applicationName;
	/**
	 * When non-null, caption selection and the offered CC list go through this handler.
	 */
	private IForcedCaptionTrackHandler forcedCaptionTrackHandler;
	/**
	 * True means video size changes go to the event listener and the surface is never resized.
	 */
	private final boolean avoidSurfaceResizing;

	
	public AscExoPlayerInitArgs(Context context, DashDependencyProvider dependencyProvider, PlaybackEventListener eventListener, View surfaceView, int currentWidth, int currentHeight,
			TextRenderer.Output textRendererOutput, String applicationName, IForcedCaptionTrackHandler forcedCaptionTrackHandler, boolean avoidSurfaceResizing)
	{
		super(eventListener, currentWidth, currentHeight);
		this.context = context;
		this.surfaceView = surfaceView;
		this.textRendererOutput = textRendererOutput;
		this.dependencyProvider = dependencyProvider;
		this.applicationName = applicationName;
		this.forcedCaptionTrackHandler = forcedCaptionTrackHandler;
		this.avoidSurfaceResizing = avoidSurfaceResizing;
	}

	public Context getContext()
	{
		return context;
	}

	public String getApplicationName()
	{
		return applicationName;
	}

	public View getSurfaceView()
	{
		return surfaceView;
	}

	public TextRenderer.Output getTextRendererOutput()
	{
		return textRendererOutput;
	}

	public DashDependencyProvider getDependencyProvider()
	{
		return this.dependencyProvider;
	}

	public IForcedCaptionTrackHandler getForcedCaptionTrackHandler()
	{
		return this.forcedCaptionTrackHandler;
	}

	public boolean getAvoidSurfaceResizing()
	{
		return this.avoidSurfaceResizing;
	}
	
	
}
