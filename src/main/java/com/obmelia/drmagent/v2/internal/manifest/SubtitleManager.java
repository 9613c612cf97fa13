package com.obmelia.drmagent.v2.internal.manifest;

import static java.util.concurrent.TimeUnit.SECONDS;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContent.FourCC;
import com.obmelia.drmagent.v2.DRMContent.SubtitleTrack;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.internal.manifest.Mp4FragmentExtractor.SubtitleFragment;
import com.obmelia.drmagent.v2.subtitles.Interval;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Provides subtitle handling functionality, which includes subtitle parsing
 * and notification of the VideoPlayer about the moment in time it needs to
 * display a given subtitle
 */
public final class SubtitleManager
{
	private static final String LOG_TAG = "SubtitleManager";

	/**
	 * Used to manage the subtitle track record
	 */
	private final static class TrackState
	{
		/**
		 * List of subtitles in the track
		 */
		public ArrayList<Subtitle> subtitles;

		/**
		 * Whether the subtitle track is currently active
		 */
		public boolean active;

		/**
		 * Creates an active track state holding the given subtitles
		 */
		public TrackState(final ArrayList<Subtitle> subtitles)
		{
			this.subtitles = subtitles;
			this.active = true;
		}
	}

	/**
	 * Interface used to communicate with the video player
	 */
	public interface SubtitleCallback
	{
		/**
		 * @return the current subtitle track
		 */
		public DRMContent.SubtitleTrack getCurrentTrack();

		/**
		 * @return the value of the current timestamp in the media, if known.
		 */
		public long getPlaybackTime();

		/**
		 * Instructs the video view to immediately display the given subtitle
		 * 
		 * @param subtitle - the subtitle to display
		 */
		public void showSubtitle(final Subtitle subtitle);
	}

	/**
	 * Held while subtitle lists, injectedIntervals, timestampsByKey and currentIndex are read or
	 * changed in clear, getSubtitleAt, injectSubtitles and the poller's removal step.
	 */
	private Lock cacheLock = new ReentrantLock();
	private Map<String, Set<Long>> timestampsByKey = new HashMap<String, Set<Long>>();
	private boolean running = true;

	public Thread thread;
	private Lock threadLock = new ReentrantLock();
	private SubtitleCallback callback;
	
	/**
	 * Whether we should call {@link SubtitleCallback#showSubtitle(Subtitle)} with
	 * no subtitle, in order to remove the current subtitle before going to
	 * sleep.
	 */
	private volatile boolean clearPending  = false;
	private Map<Interval, Subtitle> injectedIntervals = new HashMap<Interval, Subtitle>();
	private Map<DRMContent.SubtitleTrack, TrackState> tracks = new HashMap<DRMContent.SubtitleTrack, TrackState>();
	/**
	 * Cursor into the last searched list, kept between getSubtitleAt calls so that forward
	 * playback scans only a few entries. It is reset to 0 when the cache is cleared or the poller
	 * removes an entry.
	 */
	private int currentIndex = 0;
	private String currentTrackName = null;
	
	/**
	 * Empty Constructor
	 */
	public SubtitleManager()
	{
		super();
	}

	/**
	 * @return true if there are active tracks in the track manager
	 */
	public final boolean hasActiveTracks()
	{
		for (final Entry<SubtitleTrack, TrackState> entry : this.tracks.entrySet())
		{
			if (entry.getValue().active)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @return a list of the current active tracks
	 */
	public final List<SubtitleTrack> getActiveTracks()
	{
		final List<SubtitleTrack> ret = new ArrayList<SubtitleTrack>();
		for (final Entry<SubtitleTrack, TrackState> entry : this.tracks.entrySet())
		{
			if (entry.getValue().active)
			{
				ret.add(entry.getKey());
			}
		}
		
		return ret;
	}

	/**
	 * Starts the {@link #thread}, stopping a previously started one first
	 */
	public final void start()
	{
		this.threadLock.lock();
		try
		{
			if (this.thread != null)
			{
				// stop() takes threadLock again; ReentrantLock allows this for the thread that
				// already holds it.
				this.stop();
			}
			this.running = true;
			this.thread = new Thread(new SubtitlePoller());
			this.thread.start();
		}
		finally
		{
			this.threadLock.unlock();
		}
	}

	/**
	 * Stops the {@link #thread}, if it is running
	 */
	public final void stop()
	{
		this.threadLock.lock();
		try
		{
			this.running = false;
			if (this.thread != null)
			{
				this.thread.interrupt();
				try
				{
					// Waits for the poller to leave its loop, which it does once the interrupt
					// wakes it and it sees running is false.
					this.thread.join();
				}
				catch (final InterruptedException e)
				{
					DRMAgentLogger.e(LOG_TAG, "Error while joining thread");
				}
			}
			this.thread = null;
		}
		finally
		{
			this.threadLock.unlock();
		}
	}

	/**
	 * Interrupts the {@link #thread}
	 */
	public final void interruptThread()
	{
		final Thread thread = this.thread;
		if (thread != null)
		{
			thread.interrupt();
		}
	}

	/**
	 * @param callback the callback to set
	 */
	public final void setCallback(final SubtitleCallback callback)
	{
		this.callback = callback;
		// Wakes the poller so it reads the new callback now instead of after its current sleep.
		this.interruptThread();
	}

	/**
	 * Sets whether a request to remove the current subtitle from the screen is
	 * pending.
	 * 
	 * @param clearPending the clearPending to set
	 */
	public final void setClearPending(final boolean clearPending)
	{
		this.clearPending = clearPending;
	}
	
	//
	// Subtitle handling API
	//
	
	/**
	 * Add {@link Collection} full of Subtitles
	 * 
	 * @param track the subtitle track
	 * @param subtitleCollection the collection containing the subtitles
	 */
	public final void addSubtitles(final SubtitleTrack track, final List<Subtitle> subtitleCollection)
	{
		DRMUtilities.checkNotNull("subtitleCollection", subtitleCollection);

		this.injectSubtitles(track, subtitleCollection);
	}

	/**
	 * Removes the given track from the tracks collection
	 * 
	 * @param track the track to remove
	 * @return whether the track was actually removed
	 */
	public final boolean removeTrack(final SubtitleTrack track)
	{
		if (track.mName == this.currentTrackName)
		{
			// An empty name differs from any non-empty track name, so the next parseSubtitles call
			// counts as a track change.
			this.currentTrackName = "";
		}
		return this.tracks.remove(track) != null;
	}

	private static void logSubtitles(final List<Subtitle> subtitles)
	{
		if (DRMAgentLogger.isLoggableD())
		{
			DRMAgentLogger.d(LOG_TAG, "Subtitle Information");
			DRMAgentLogger.d(LOG_TAG, "  Total number:    %d", subtitles.size());

			if (!subtitles.isEmpty())
			{
				DRMAgentLogger.d(LOG_TAG, "  First Start:           %d", subtitles.get(0).getInterval().getStart());
				DRMAgentLogger.d(LOG_TAG, "  Last End:             %d", subtitles.get(subtitles.size() - 1).getInterval().getEnd());

				if (DRMAgentLogger.isLoggableV())
				{
					DRMAgentLogger.v(LOG_TAG, "  Subtitle List");
					for (final Subtitle subtitle : subtitles)
					{
						DRMAgentLogger.v(LOG_TAG, "    %d->%d : %s", 
								subtitle.getInterval().getStart(),
								subtitle.getInterval().getEnd(),
								subtitle.getFullText());
					}
				}
			}
		}
	}

	/**
	 * Clears the subtitle cache and removes all inactive tracks, then tells
	 * the callback that no subtitle should be shown and stops the
	 * {@link #thread}.
	 */
	public final void clear()
	{
		this.cacheLock.lock();
		try
		{
			this.injectedIntervals.clear();
			this.timestampsByKey.clear();
			this.currentIndex = 0;
			
			// remove all inactive tracks
			final Iterator<Entry<SubtitleTrack, TrackState>> iterator = this.tracks.entrySet().iterator();
			while (iterator.hasNext())
			{
				// Active tracks keep their subtitles; only inactive ones are dropped.
				if (!iterator.next().getValue().active)
				{
					iterator.remove();
				}
			}
			
			// also, no subtitle should be shown
			final Subtitle subtitle = Subtitle.NO_SUBTITLE;
			if (callback != null)
			{
				callback.showSubtitle(subtitle);
			}
		}
		finally
		{
			this.cacheLock.unlock();
		}
		
		// finally, interrupt the thread once cacheLock is released
		this.stop();
	}

	/**
	 * @return the subtitle which matches the given {@code timestamp}, if it
	 *         exists in the subtitle cache, otherwise {@code null}
	 */
	public final Subtitle getSubtitleAt(final DRMContent.SubtitleTrack track, final long timestamp)
	{
		this.cacheLock.lock();
		try
		{
			final ArrayList<Subtitle> subtitles = this.getTrackSubtitles(track);
			SubtitleManager.logSubtitles(subtitles);
			if (subtitles.isEmpty())
			{
				DRMAgentLogger.v(LOG_TAG, "xxx temp at the moment returning even if null");
				return null;
			}
			
			// first handle some special/edge cases
			if (this.currentIndex >= subtitles.size())
			{
				this.currentIndex = subtitles.size() - 1;
			}
			// If the subtitle at the cursor starts after the timestamp, playback moved backwards,
			// so the scan restarts from the first subtitle. Example: a cursor on 10000–12000 with
			// timestamp 3000 resets the cursor to 0.
			if (subtitles.get(this.currentIndex).getInterval().after(timestamp))
			{
				this.currentIndex = 0;
			}
			
			while (this.currentIndex < subtitles.size())
			{
				final Subtitle subtitle = subtitles.get(this.currentIndex);
				if (subtitle.getInterval().contains(timestamp))
				{
					return subtitle;
				}
				else
				{
					if (subtitle.getInterval().after(timestamp))
					{
						// The timestamp falls in a gap before this subtitle. Step back to the
						// previous one so the next call starts there, and report no subtitle.
						if (this.currentIndex > 0)
						{
							this.currentIndex--;
						}
						break;
					}
					else
					{
						this.currentIndex++;
					}
				}
			}
			return null;
		}
		finally
		{
			this.cacheLock.unlock();
		}
	}

	/**
	 * 
	 * @param track the subtitle track
	 * @return the subtitle collection for the given track, or an empty one if the track does not exist
	 */
	private ArrayList<Subtitle> getTrackSubtitles(final SubtitleTrack track)
	{
		// For NO_SUBTITLE_TRACK or an unknown track this returns a new empty list that is not kept
		// in tracks. Changes to it are lost unless the caller stores it, as injectSubtitles does.
		if (track != DRMContent.NO_SUBTITLE_TRACK && this.tracks.containsKey(track))
		{
			return this.tracks.get(track).subtitles;
		}
		else
		{
			return new ArrayList<Subtitle>();
		}
	}

	/** 
	 * Parses the subtitles in the given fragment
	 * 
	 * @param track the subtitle track
	 * @param fragment - the subtitle fragment to parse
	 * @param timestamp the timestamp of the fragment
	 */
	public final void parseSubtitles(final SubtitleTrack track, final byte[] fragment, final long timestamp)
	{
		try
		{
			List<Subtitle> subtitles;
			final FourCC trackFormat = track.mFourCC;
			
			// Only the track name is compared, so two track objects with the same name count as
			// the same track here.
			if (this.currentTrackName == null || !track.mName.equals(this.currentTrackName))
	        {
	            // This is the first time we are handling the subtitle track
	            // or the track has just changed: 
	            // Make sure we reset the cache when the currentTrackName is null
	            this.currentTrackName = track.mName;
	            final ArrayList<Subtitle> subtitleCollection = this.getTrackSubtitles(track);
	            if (!subtitleCollection.isEmpty())
	            {
	                DRMAgentLogger.i(LOG_TAG, "Subtitle track change detected, clearing stored subtitles");
	                // Clears the incoming track's list in place; the stored TrackState keeps the
	                // now empty list.
	                subtitleCollection.clear();
	            }
	        }
			
			DRMAgentLogger.d(LOG_TAG, "Parsing " + trackFormat + " subtitles - sideloaded=true");

			switch (trackFormat)
			{
			case DFXP:
			case TTML:
			{
				final List<SubtitleFragment> subtitleFragmentList = Mp4FragmentExtractor.extract(fragment);
				subtitles = TtmlSubtitleBuilder.build(track.mName, subtitleFragmentList, timestamp);
				break;
			}
			case SRT:
			case VTT:
			{
				subtitles = SrtParser.parse(fragment, timestamp);
				break;
			}
			case SUB:
			{
				subtitles = SubParser.parse(fragment, timestamp);
				break;
			}
			default:
				DRMAgentLogger.e(LOG_TAG, "Parsing of subtitles with type " + trackFormat + " not supported!");
				// This throw is inside the try, so the catch below rewraps it and callers see
				// MEDIA_DESCRIPTOR_PARSE_ERROR with the same message.
				throw new DRMAgentException("Parsing of subtitles with type " + trackFormat + " not supported", DRMError.UNEXPECTED_CONTENT_ERROR);
			}
			DRMAgentLogger.d(LOG_TAG, "Subtitle parsing finished.");
			
			if (!subtitles.isEmpty())
			{
				this.injectSubtitles(track, subtitles);
			}
			else
			{
				DRMAgentLogger.w(LOG_TAG, "parse: No subtitles extracted");
			}
		}
		catch (final Exception e)
		{
			throw new DRMAgentException(e.getMessage(), DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
		}
	}

	/**
	 * Stores the subtitles so they can at a later time be injected in the
	 * player. Additionally, wakes up thread in case it is sleeping.
	 */
	private void injectSubtitles(final SubtitleTrack track, final List<Subtitle> subtitles)
	{
		if (subtitles.isEmpty())
		{
			DRMAgentLogger.w(LOG_TAG, "No subtitles to inject");
			return;
		}
		
		this.cacheLock.lock();
		try
		{
			// remove the subtitles we have already injected before
			final ArrayList<Subtitle> storedSubtitles = this.getTrackSubtitles(track);
			final List<Subtitle> workingList = new ArrayList<Subtitle>();
			for (final Subtitle subtitle : subtitles)
			{
				// Subtitles whose interval maps in injectedIntervals to a subtitle still stored for
				// this track are skipped; Interval's equality decides what counts as the same.
				final Subtitle injected = this.injectedIntervals.get(subtitle.getInterval());
				if (injected == null || !storedSubtitles.contains(injected))
				{
					workingList.add(subtitle);
					this.injectedIntervals.put(subtitle.getInterval(), subtitle);
				}
			}
			
			if (!workingList.isEmpty())
			{
				final ArrayList<Subtitle> trackSubtitles = this.getTrackSubtitles(track);
				
				if (!trackSubtitles.isEmpty())
				{
					// we find the point of injection
					final long subtitleStart = workingList.get(0).getInterval().getStart();
					
					// test the simplest use-case: the back of the list
					if (trackSubtitles.get(trackSubtitles.size() - 1).getInterval().before(subtitleStart))
					{
						// we can just add all the subtitles we have in the collector
						trackSubtitles.addAll(workingList);
					}
					else
					{
						// we need to trawl through the list to find the right moment
						final ListIterator<Subtitle> iterator = trackSubtitles.listIterator();
						Subtitle subtitle = iterator.next();
						
						while (subtitle != null && subtitle.getInterval().before(subtitleStart))
						{
							subtitle = iterator.next();
						}
						// This branch runs only when the last stored subtitle is not before
						// subtitleStart, so the loop stops on a stored element. Stepping back once
						// makes iterator.add insert the batch just before that element.
						iterator.previous();
						
						// finally we add subtitles here
						for (final Subtitle injectedSubtitle : workingList)
						{
							iterator.add(injectedSubtitle);
						}
					}
				}
				else
				{
					// replace the content of the subtitle cache
					trackSubtitles.addAll(workingList);
				}
				
				SubtitleManager.logSubtitles(trackSubtitles);
				
				// store the track
				this.tracks.put(track, new TrackState(trackSubtitles));
	
				// now we interrupt the thread
				if (this.thread != null)
				{
					// Wakes the poller so the new subtitles are considered without waiting out its
					// sleep.
					this.thread.interrupt();
				}
			}
			else
			{
				DRMAgentLogger.w(LOG_TAG, "No subtitles to inject after trimming");
			}
		}
		finally
		{
			this.cacheLock.unlock();
		}
	}

	/**
	 * The worker thread runnable that waits until a new subtitle should appear
	 * on the screen, and tells {@link SubtitleManager#callback} to show that
	 * subtitle with {@link SubtitleCallback#showSubtitle(Subtitle)}
	 */
	private final class SubtitlePoller implements Runnable
	{
		private SubtitlePoller()
		{
			super();
		}

		@Override
		public final void run()
		{
			Subtitle currentSubtitle = null;
			
			while (running)
			{
				try
				{
					final SubtitleTrack currentTrack = callback != null ? callback.getCurrentTrack() : null;
					final ArrayList<Subtitle> subtitles;
					SubtitleManager.this.cacheLock.lock();
					try
					{
						subtitles = getTrackSubtitles(currentTrack);
					}
					finally
					{
						SubtitleManager.this.cacheLock.unlock();
					}
					
					// If no subtitle callback is set or there are currently no subtitles
					// to be displayed we just sleep for a long time and wait for an
					// interrupt/wakeup to occur
					if ((callback == null) || subtitles.isEmpty() || clearPending)
					{
						if (clearPending && callback != null)
						{
							DRMAgentLogger.v(LOG_TAG, "Will clear current subtitle before going to sleep");
							callback.showSubtitle(Subtitle.NO_SUBTITLE);
						}
						DRMAgentLogger.v(LOG_TAG, "Going to sleep for %dms", Long.valueOf(SECONDS.toMillis(25)));
						// Interrupts from setCallback, injectSubtitles and interruptThread cut
						// this 25 s wait short.
						Thread.sleep(SECONDS.toMillis(25));
					}
					else
					{
						// Skip to next subtitle if timestamp is greater than the
						// end of the current subtitle
						final long playbackTime = callback.getPlaybackTime();
						// A negative playback time is treated as unknown: no lookup is done, but
						// the thread still sleeps.
						if (playbackTime >= 0)
						{
							DRMAgentLogger.v(LOG_TAG, "Received timestamp of %d from callback, handling", Long.valueOf(playbackTime));
							// Playback is still inside the same subtitle, so showSubtitle is not
							// called again.
							if (currentSubtitle != null && currentSubtitle.getInterval().contains(playbackTime))
							{
								DRMAgentLogger.v(LOG_TAG, "Previous subtitle is still valid, will ignore ... ");
							}
							else
							{
								final boolean expired = currentSubtitle != null;
								if (currentSubtitle != null)
								{
									// check if it is discardable
									if (currentSubtitle.isDiscardable())
									{
										// remove the subtitle
										SubtitleManager.this.cacheLock.lock();
										try
										{
											final ArrayList<Subtitle> trackSubtitles = getTrackSubtitles(currentTrack);
											if (!trackSubtitles.isEmpty() && trackSubtitles.remove(currentSubtitle))
											{
												DRMAgentLogger.v(LOG_TAG, "Removed subtitle: " + currentSubtitle);
												SubtitleManager.this.currentIndex = 0;
											}
										}
										finally
										{
											SubtitleManager.this.cacheLock.unlock();
										}
									}
									currentSubtitle = null;
								}
								
								// Get next subtitle, if any
								final Subtitle nextSubtitle = getSubtitleAt(currentTrack, playbackTime);
								if (nextSubtitle != null)
								{
									DRMAgentLogger.v(LOG_TAG, "Found subtitle: %s", nextSubtitle);
									callback.showSubtitle(nextSubtitle);
									currentSubtitle = nextSubtitle;
								}
								else if (expired)
								{
									callback.showSubtitle(Subtitle.NO_SUBTITLE);
								}
							}
						}
						// Sleep until next subtitle is due
						long sleepDuration =
								currentSubtitle != null ? Math.abs(currentSubtitle.getInterval().getEnd() - playbackTime) : 500;
						DRMAgentLogger.v(LOG_TAG, "Going to sleep for %dms", Long.valueOf(sleepDuration));
						Thread.sleep(sleepDuration);
					}
				}
				catch (final InterruptedException e)
				{
					DRMAgentLogger.v(LOG_TAG, "Awakening after going to sleep");
				}
				catch (final Exception e)
				{
					// make sure any other exception is not propagated upward
					DRMAgentLogger.e(LOG_TAG, "Error while processing subtitles: " + e.getMessage());
				}
			}
		}
	}
}
