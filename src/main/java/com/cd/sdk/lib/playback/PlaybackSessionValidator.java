/*
 * Sends the player's position to a progress updater on a fixed timer while a session is running.
 * start and stop may each be called repeatedly, and after stop the validator can be started again
 * with a fresh single-thread scheduler.
 */
package com.cd.sdk.lib.playback;

import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.interfaces.playback.IMediaProgressUpdater;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import sdk.contentdirect.common.CDLog;
import sdk.contentdirect.common.SdkLog;

public class PlaybackSessionValidator {
	private static final String LOG_TAG = CDLog.makeLogTag(PlaybackSessionValidator.class);
	private ScheduledFuture<?> scheduledTask;
	private ScheduledExecutorService scheduler;
	private IMediaProgressUpdater progressUpdater;
	private IMediaPlayer player;
	
	public PlaybackSessionValidator(IMediaPlayer player, IMediaProgressUpdater progressUpdater){
		this.player = player;
		this.progressUpdater = progressUpdater;
	}
	
	public void start(){
		// A second start while the task exists does nothing, so only one timer runs at a time.
		if(scheduledTask == null){
			SdkLog.getLogger().log(Level.FINE, "Starting Playback Session Validator...");
			scheduler = Executors.newScheduledThreadPool(1);
			// The first report comes 150 seconds after start, then one every 150 seconds.
			scheduledTask = scheduler
					.scheduleAtFixedRate(progressTask, 150, 150, TimeUnit.SECONDS);
		}
	}
	
	private final Runnable progressTask = new Runnable(){

		@Override
		public void run() {
			// Reports 0 when no player was given.
			progressUpdater.updateContentProgress(player != null ? player.getPlaybackPositionSeconds() : 0);			
		}
		
	};
	
	public void stop(){
		if(scheduledTask != null){
			SdkLog.getLogger().log(Level.FINE, "Stopping Playback Session Validator...");
			// Cancels with interruption, then shuts the scheduler down and clears both fields so
			// that start can create new ones.
			scheduledTask.cancel(true);
			scheduledTask = null;
			scheduler.shutdown();
			scheduler = null;
		}
	}
}
