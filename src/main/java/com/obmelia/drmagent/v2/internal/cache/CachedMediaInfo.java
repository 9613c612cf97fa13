/*
 * Persists the cached state of one media item: its root URL, a video track, and maps of audio and
 * subtitle tracks, each track holding an ordered list of segments made of parts. readBody and
 * writeBody stream that tree through DataInputStream and DataOutputStream. They hand each track to
 * TrackInfo.read or TrackInfo.write, which in turn run Segment.read and Part.read or Part.write,
 * then a type-specific readBody or writeBody. The writers stamp version 9 into every track,
 * segment and part header, while the readers branch on the stored version, and entries older than
 * version 5 are migrated into the track model as they are read. The video track also answers
 * playback questions, counting how many segments are downloaded and how long they play.
 */
package com.obmelia.drmagent.v2.internal.cache;

import com.obmelia.android.exoplayer.upstream.DataSpec;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CachedMediaInfo extends CacheItem
{
	//
	// Tracks
	//

	private Map<DRMContent.AudioTrack,  AudioTrackInfo> audioTracks   = new HashMap<DRMContent.AudioTrack,  AudioTrackInfo>();
	/**
	 * Keyed by the DRMContent track object taken from each info, so two infos whose tracks are
	 * equal collapse into one entry; the audio map above follows the same rule.
	 */
	private Map<DRMContent.SubtitleTrack, SubtitleTrackInfo> subtitleTracks = new HashMap<DRMContent.SubtitleTrack, SubtitleTrackInfo>();
	/**
	 * Stays null until set or read in; the video accessors below dereference it without a check,
	 * so they need a loaded or assigned track.
	 */
	private VideoTrack                                                                    videoTrack     = null;
	
	/**
	 * Gets the audio track cache information
	 * 
	 * @return the audio track cache information
	 */
	public final Map<DRMContent.AudioTrack, CachedMediaInfo.AudioTrackInfo> getAudioTracks()
	{
		// Returns the map itself, so changes made by the caller alter what writeBody later
		// persists.
		return audioTracks;
	}

	/**
	 * Sets the audio track cache information
	 * 
	 * @param audioTracks the audio track cache information to set
	 */
	public final void setAudioTracks(Map<DRMContent.AudioTrack, CachedMediaInfo.AudioTrackInfo> audioTracks)
	{
		// Keeps the caller's map by reference, so later changes to that map show up here.
		this.audioTracks = audioTracks;
	}
	
	/**
	 * Returns the live subtitle map, so edits by the caller change what is written out next.
	 */
	public final Map<DRMContent.SubtitleTrack, CachedMediaInfo.SubtitleTrackInfo> getSubtitleTracks()
	{
		return subtitleTracks;
	}

	/**
	 * Stores the passed map by reference rather than copying its entries.
	 */
	public final void setSubtitleTracks(Map<DRMContent.SubtitleTrack, CachedMediaInfo.SubtitleTrackInfo> subtitleTracks)
	{
		this.subtitleTracks = subtitleTracks;
	}

	/**
	 * Gets the video track information
	 * 
	 * @return the video track information
	 */
	public final VideoTrack getVideoTrack()
	{
		return videoTrack;
	}

	/**
	 * Sets the video track information
	 * 
	 * @param videoTrack the video track to set
	 */
	public final void setVideoTrack(VideoTrack videoTrack)
	{
		this.videoTrack = videoTrack;
	}
	
	/**
	 * Replaces the cached media info for the passed audio track
	 * @param audioTrackInfo the cached media info for the passed audio track
	 */
	public final void replaceAudioTrack(AudioTrackInfo audioTrackInfo) 
	{
		// Clearing first leaves exactly one audio track afterwards, whatever the map held before,
		// keyed by the info's own track object.
		audioTracks.clear();
		audioTracks.put(audioTrackInfo.audioTrack, audioTrackInfo );
	}
	
	/**
	 * Gets the number of playable video segments
	 * @return the number of playable video segments
	 */
	public final int getVideoSegmentCount()
	{
		// Delegates to countPlayableParts; for segments complete, complete, incomplete the result
		// is 2, whereas getVideoPartCount returns 3.
		return videoTrack.countPlayableParts();
	}
	
	/**
	 * Gets the playable video duration
	 * @return the playable video duration
	 */
	public final float getVideoDuration() 
	{
		// Total duration minus the durations of the trailing incomplete segments, as traced in
		// getPlayableDuration.
		return videoTrack.getPlayableDuration();
	}
	
	/**
	 * If the video is complete in the cache
	 * @return TRUE if the video is complete in the cache; FALSE otherwise
	 */
	public final boolean isVideoComplete()
	{
		// True when the last segment is complete, even if an earlier one is not.
		return videoTrack.isComplete();
	}
	
	/**
	 * Gets the total video duration
	 * 
	 * @return the total video duration
	 */
	public final float getVideoTotalDuration()
	{
		// When the stored total is 0 this computes the sum of the segment durations and stores it.
		return videoTrack.getTotalDuration();
	}
	
	public final int getVideoPartCount()
	{
		// Counts every segment, downloaded or not, unlike getVideoSegmentCount.
		return videoTrack.getSegments().size();
	}

	//
	// Constructor
	//

	/**
	 * Creates the cached media info with the given version
	 */
	protected CachedMediaInfo(int version)
	{
		// The version goes to the base item, and readBody reads it back through getVersion to pick
		// the stream layout.
		super(CacheItemType.CACHED_MEDIA_INFO, version );
		setAllowOverwrite(true);
	}

	/**
	 * Creates the cached media info
	 */
	public CachedMediaInfo()
	{
		// New items use format version 9, the same number the track, segment and part writers
		// stamp.
		this(9);
	}

	//
	// Fields
	//

	public URL rootUrl;

	/** {@inheritDoc} */
	@SuppressWarnings("deprecation")
	@Override
	protected final void readBody(DataInputStream dis, DataSpec spec) throws IOException
	{
		// ver picks the layout: below 5 the flat layout with explicit timestamps, from 5 on the
		// track tree that writeBody produces.
		int ver = getVersion();		

		if (ver < 5)
		{
			// Only entries below version 5 carry the cache name in the body.
			String cacheName = dis.readUTF();
			setCacheName(cacheName);
		}

		// A malformed stored string makes the URL constructor throw MalformedURLException, an
		// IOException, which ends the read.
		rootUrl = new URL(dis.readUTF());
		
		int completeSegments = 0;
		int segmentCount     = 0;
		int licenseVersion   = 0;
		// These defaults stand in for fields that older entries lack: no license version before
		// version 2, the default session key before 3, and a duration of 0 before 4.
		String sessionId     = CacheManager.defaultKey;
		int duration         = 0;
		List<Integer> segmentDurations = new CopyOnWriteArrayList<Integer>();
			
		// Order of the layout below version 5: created, last read and last write timestamps,
		// complete segment count, segment count, one int duration per segment, then the license
		// version, session id and duration where the version has them.
		if (ver < 5)
		{
			// Fields of the version 1 - 4 format
			
			setCreated(dis.readLong());
			setLastRead(dis.readLong());
			setLastWrite(dis.readLong());
			
			completeSegments = dis.readInt();
			segmentCount     = dis.readInt();
			
			for (int index = 0; index < segmentCount; index++)
			{
				segmentDurations.add(dis.readInt());
			}
			
			if (ver >= 2)
			{
				licenseVersion = dis.readInt();
			}
			
			if (ver >= 3)
			{
				sessionId = dis.readUTF();
			}
			
			if (ver >= 4)
			{
				duration = dis.readInt();
			}
			
			// Example: 10 stored segment durations with completeSegments 7 throws
			// CACHE_CONSISTENCY_ERROR, because every migrated segment is marked complete below.
			if (completeSegments != segmentDurations.size())
			{
				// Only fully downloaded content can be migrated
				
				throw new DRMAgentException("Can only migrate fully downloaded content, not partial", DRMError.CACHE_CONSISTENCY_ERROR);
			}
			else
			{
				// Convert the version 1-4 video and audio track information into a format suitable for version 5
				
				this.videoTrack  = new VideoTrack(new DRMContent.VideoQualityLevel(DRMContent.VideoProfile.UNKNOWN, DRMContent.VideoProfileLevel.UNKNOWN, licenseVersion, 0, 0, Collections.emptyMap()), duration);
				// Each stored duration becomes one complete segment with no parts, indexed and
				// named by its position, so durations 4 and 6 become segments "0" and "1"; a
				// stored duration of 0 leaves the track total at 0, so getTotalDuration later sums
				// these.
				int partCount = 0;
				for (Integer segmentDuration : segmentDurations)
				{
					Segment segment = new Segment(videoTrack);
					segment.index    = partCount;
					segment.name     = String.valueOf(partCount);
					segment.duration = segmentDuration;
					segment.parts = Collections.emptyList();
					segment.complete = true;
					
					videoTrack.addSegment(segment);
					
					partCount++;
				}
				
				// A single audio track is built with "UNKNOWN" as the first argument and the
				// stored session id as the second, the same positions AudioTrackInfo.readBody
				// fills with language and name.
				replaceAudioTrack(new AudioTrackInfo(new DRMContent.AudioTrack("UNKNOWN", sessionId, Collections.emptyList(), Collections.emptyMap())));
			}
		}
		else
		{
			// The cast needs the first stored track to be video; any other stored type makes it
			// throw ClassCastException.
			this.videoTrack = (VideoTrack)TrackInfo.read(dis);

			// A count precedes each track list and the loop reads exactly that many; tracks with
			// equal keys replace one another in the map.
			int audioTrackCount = dis.readInt();
			for (int index = 0; index < audioTrackCount; index++)
			{
				AudioTrackInfo track = (AudioTrackInfo)TrackInfo.read(dis);
				audioTracks.put(track.audioTrack, track);
			}

			// Subtitle tracks follow all audio tracks, the same order writeBody uses.
			int subtitleCount = dis.readInt();
			for (int index = 0; index < subtitleCount; index++)
			{
				SubtitleTrackInfo track = (SubtitleTrackInfo)TrackInfo.read(dis);
				subtitleTracks.put(track.subtitleTrack, track);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	protected final void writeBody(DataOutputStream dos) throws IOException
	{
		// Only the version 5 and later layout is written, so migrated entries are never written
		// back in their older form; rootUrl and videoTrack must be non-null here because both are
		// dereferenced.
		dos.writeUTF(rootUrl.toString());
		
		videoTrack.write(dos);
		
		// The count comes from the same map whose values are written next, so the reader's loop
		// stays in step.
		dos.writeInt(audioTracks.size());
		for(AudioTrackInfo trackInfo : audioTracks.values())
		{
			trackInfo.write(dos);
		}
		
		dos.writeInt(subtitleTracks.size());
		for(SubtitleTrackInfo trackInfo : subtitleTracks.values())
		{
			trackInfo.write(dos);
		}
	}

	@Override
	public final boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		
		if (!(o instanceof CachedMediaInfo))
		{
			return false;
		}

		// Base item fields are compared first, then the three track fields and the URL, with null
		// handled on each side.
		if (!super.equals(o))
		{
			return false;
		}

		CachedMediaInfo that = (CachedMediaInfo)o;

		// Map equality delegates to the track infos' equals, so keys and values, including their
		// segments, must match.
		if (audioTracks != null ? !audioTracks.equals(that.audioTracks) : that.audioTracks != null)
		{
			return false;
		}
		if (subtitleTracks != null ? !subtitleTracks.equals(that.subtitleTracks) : that.subtitleTracks != null)
		{
			return false;
		}
		if (videoTrack != null ? !videoTrack.equals(that.videoTrack) : that.videoTrack != null)
		{
			return false;
		}
		return rootUrl != null ? rootUrl.equals(that.rootUrl) : that.rootUrl == null;

	}

	@Override
	public final int hashCode()
	{
		// Mixes in the same fields equals compares, so items that compare equal hash alike.
		int result = super.hashCode();
		result = 31 * result + (rootUrl != null ? rootUrl.hashCode() : 0);
		result = 31 * result + (audioTracks != null ? audioTracks.hashCode() : 0);
		result = 31 * result + (subtitleTracks != null ? subtitleTracks.hashCode() : 0);
		result = 31 * result + (videoTrack != null ? videoTrack.hashCode() : 0);
		return result;
	}

	@Override
	public final String toString()
	{
		return "CachedMediaInfo{" + "mRootURL=" + rootUrl + ", mCachedAudioTracks=" + audioTracks + ", mCachedSubtitleTracks=" + subtitleTracks + ", mCachedVideoTrack=" + videoTrack + "} " + super.toString();
	}

	//
	// Types
	//
	
	public abstract static class TrackInfo
	{
		private TrackType type;
		/**
		 * Null until a segment is added, getSegments is called, or read finds at least one
		 * segment; equals treats a null list and an empty one as different.
		 */
		private List<Segment> segments;
		/**
		 * The version the track was read with; subclasses check it in readBody to choose optional
		 * fields, while write records 9 regardless of it.
		 */
		protected int version;

		public TrackInfo(TrackType type, int version)
		{
			this.version = version;
			this.type    = type;
		}

		public final TrackType getType()
		{
			return type;
		}

		/**
		 * Creates the list on first use so callers never get null; the returned list is the live
		 * one.
		 */
		public final List<Segment> getSegments()
		{
			if (segments == null)
			{
				segments = new LinkedList<Segment>();
			}

			return segments;
		}

		public final void addSegment(Segment segment)
		{
			if (segments == null)
			{
				segments = new LinkedList<Segment>();
			}

			segments.add(segment);
		}

		/**
		 * Header layout: type ordinal, version 9, segment count, then per segment a reserved 0,
		 * version 9, name, duration, index, complete flag, part count and the parts, which is
		 * exactly what Segment.read consumes.
		 */
		final void write(DataOutputStream dos) throws IOException
		{
			dos.writeInt(type.ordinal());
			dos.writeInt(9);
			if (segments != null)
			{
				dos.writeInt(segments.size());
				for (Segment segment : segments)
				{
					dos.writeInt(0);	// Reserved
					dos.writeInt(9);

					// Write out the segment data
					
					dos.writeUTF(segment.name);
					dos.writeFloat(segment.duration);

					// Write out the parts of the segment
					
					dos.writeInt(segment.index);
					dos.writeBoolean(segment.complete);
					dos.writeInt(segment.parts.size());
					for(Part p : segment.parts)
					{
						p.write(dos);
					}
					
					// Checked after each segment, so an interrupted thread stops between segments,
					// leaving a partially written track in the stream; isInterrupted does not
					// clear the flag.
					if (Thread.currentThread().isInterrupted())
					{
						throw new DRMAgentException("Interrupted while writing out cached media info parts", DRMError.INTERRUPTED);
					}
				}
			}
			else
			{
				// A null list is written as count 0, which read turns back into a null list.
				dos.writeInt(0);
			}

			// Subclass fields come after all segments, matching read, which calls readBody only
			// once the segments are in.
			writeBody(dos);
		}

		protected abstract void writeBody(DataOutputStream dos) throws IOException;

		static TrackInfo read(DataInputStream dis) throws IOException
		{
			// The stored ordinal indexes TrackType.values(), so reordering that enum changes what
			// existing data means, and an out-of-range ordinal throws
			// ArrayIndexOutOfBoundsException.
			TrackType type  = TrackType.values()[dis.readInt()];
			int       version = dis.readInt();

			TrackInfo trackInfo;
			
			// The subclass is built with the stored version so its readBody can branch on it.
			switch (type)
			{
				case AUDIO     : trackInfo = new AudioTrackInfo(version); break;
				case VIDEO     : trackInfo = new VideoTrack(version); break;
				case SUBTITLE  : trackInfo = new SubtitleTrackInfo(version); break;
				default        : throw new DRMAgentException("Unhandled cached media info track type: " + type, DRMError.INVALID_PARAMETER);
			}
			
			// Read in the segment data
			
			int segmentCount = dis.readInt();
			
			List<Segment> segmentList = null;

			// A count of 0 or less leaves the list null rather than empty.
			if (segmentCount > 0)
			{
				segmentList = new LinkedList<Segment>();

				for (int i = 0; i < segmentCount; i++)
				{
					Segment segment = Segment.read(trackInfo, dis);
					segmentList.add(segment);
				}
			}
			
			// Assigned directly; getSegments creates the list later if it is still null.
			trackInfo.segments = segmentList;
			
			// Now the media type specific information
			
			trackInfo.readBody(dis);
			
			return trackInfo;
		}

		protected abstract void readBody(DataInputStream dis) throws IOException;

		@Override
		public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}

			if (!(o instanceof TrackInfo))
			{
				return false;
			}

			TrackInfo trackInfo = (TrackInfo)o;

			// Version, segments and type are compared here; subclasses add their own fields on top
			// through super.equals.
			if (version != trackInfo.version)
			{
				return false;
			}
			if (segments != null
					? !segments.equals(trackInfo.segments)
					: trackInfo.segments != null)
			{
				return false;
			}
			return type == trackInfo.type;

		}

		@Override
		public int hashCode()
		{
			int result = version;
			result = 31 * result + (type != null
					? type.hashCode()
					: 0);
			result = 31 * result + (segments != null
					? segments.hashCode()
					: 0);
			return result;
		}
	}
	
	public enum TrackType
	{
		AUDIO,
		VIDEO,
		SUBTITLE
	}
	
	public static class Part

	{
		/**
		 * From version 6 on, read takes the first 65 characters of the joined string as this
		 * field, so it must be exactly 65 characters for a write and read to restore both fields.
		 */
		public String cacheName;
		/**
		 * Back reference set by read; equals compares only its index.
		 */
		public Segment segment;
		public String target;

		private PartType type;
		private int version;

		protected final int getVersion()
		{
			return version;
		}

		/**
		 * Used by subclasses: the private type-only constructor sets version 9, which this then
		 * overrides with the passed version.
		 */
		public Part(PartType type, int version)
		{
			this(type);
			this.version = version;
		}

		private Part(PartType type)
		{
			this.type = type;
			version = 9;
		}

		/**
		 * Used only by read for BASIC parts, carrying the stored version.
		 */
		private Part(int version)
		{
			this.type = PartType.BASIC;
			this.version = version;
		}

		/**
		 * Defaults to a BASIC part at version 9.
		 */
		public Part()
		{
			type = PartType.BASIC;
			version = 9;
		}

		/**
		 * Writes the part to a DataOutputStream
		 *
		 * @param dos the DataOutputStream to write the part to
		 * @throws java.io.IOException if the information cannot be written for whatever reason
		 */
		public final void write(DataOutputStream dos) throws IOException
		{
			// Writes the version 6 and later layout: type ordinal, version 9, and cacheName joined
			// to target, which read splits at 65 characters.
			dos.writeInt(type.ordinal());
			dos.writeInt(9);
			dos.writeUTF(cacheName + target);

			writeBody(dos);
		}

		/**
		 * Implemented by sub-classes to write custom data
		 *
		 * @param dos the DataOutputStream to write the descriptor to
		 * @throws java.io.IOException if the information cannot be written for whatever reason
		 */
		protected void writeBody(DataOutputStream dos) throws IOException
		{
		}

		/**
		 * Reads in a cached media info part
		 *
		 * @param segment the segment the part belongs to
		 * @param dis the DataInputStream to read the part from
		 * @return the part that has been read in
		 * @throws IOException if the information cannot be read for whatever reason
		 */
		public static Part read(Segment segment, DataInputStream dis) throws IOException
		{
			int type = dis.readInt();
			// The stored ordinal indexes PartType.values(), so the order of HTTP and BASIC there
			// decides how stored parts are read.
			PartType partType = PartType.values()[type];
			int version = dis.readInt();

			Part part;

			switch (partType)
			{
				case HTTP: part  = new HttpPart(version); break;
				case BASIC: part = new Part(version); break;
				default                :
					throw new DRMAgentException("Unhandled cached media infor part type: " + partType, DRMError.CACHE_CONSISTENCY_ERROR);
			}

			part.segment = segment;
			part.type = partType;
			// Example: a part below version 6 holds two separate strings; from version 6 a stored
			// string of 70 characters yields a 65-character cacheName and a 5-character target,
			// and one shorter than 65 characters makes substring throw
			// StringIndexOutOfBoundsException.
			if (part.version < 6)
			{
				part.cacheName = dis.readUTF();
				part.target = dis.readUTF();
			}
			else
			{
				// Cache name (65 characters) and target are stored as one string
				String cacheNameTarget = dis.readUTF();
				part.cacheName = cacheNameTarget.substring(0, 65);
				part.target = cacheNameTarget.substring(65);
			}
			
			// Subclass data follows the names in the stream.
			part.readBody(dis);

			return part;
		}

		/**
		 * Implemented by sub classes to read in custom data
		 *
		 * @param dis the DataInputStream to read the descriptor from
		 * @throws IOException if the information cannot be read for whatever reason
		 */
		protected void readBody(DataInputStream dis) throws IOException
		{
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}
			if (!(o instanceof Part))
			{
				return false;
			}

			Part part = (Part)o;

			if (version != part.version)
			{
				return false;
			}
			if (cacheName != null
					? !cacheName.equals(part.cacheName)
					: part.cacheName != null)
			{
				return false;
			}
			if (type != part.type)
			{
				return false;
			}
			// Only the segment index is compared, not the Segment itself, because Segment.equals
			// compares its parts and a full comparison would call back and forth without end.
			if (segment != null
					? part.segment == null || segment.index != part.segment.index
					: part.segment != null)
			{
				return false;
			}
			return target != null
					? target.equals(part.target)
					: part.target == null;

		}

		@Override
		public int hashCode()
		{
			// segment is left out of the hash; parts that compare equal still hash alike, since
			// the other fields are the ones equals checks.
			int result = type != null
					? type.hashCode()
					: 0;
			result = 31 * result + version;
			result = 31 * result + (cacheName != null
					? cacheName.hashCode()
					: 0);
			result = 31 * result + (target != null
					? target.hashCode()
					: 0);
			return result;
		}

		@Override
		public String toString()
		{
			return "CachedMediaInfoPartTarget{" + "mCachedMediaInfoPartTargetType=" + type + ", mVersion=" + version + ", mCacheName='" + cacheName + '\'' + ", mTarget='" + target + '\'' + '}';
		}
	}
	
	public static final class HttpPart extends Part
	{
		/**
		 * A sub-range written only when isValid holds.
		 */
		public int index;
		public int length;
		
		public HttpPart()
		{
			super(PartType.HTTP, 9);
		}

		public HttpPart(int version)
		{
			super(PartType.HTTP, version);
		}
		
		public boolean isValid() 
		{
			// Example: index 0 with length 0 is not valid, index 0 with length 100 is.
			return (this.length > 0) && (this.index >= 0);
		}
		
		@Override
		protected void writeBody(DataOutputStream dos) throws IOException
		{
			boolean validSubRange = this.isValid();
			// A flag precedes the range, so an invalid one costs one boolean; on read such a part
			// keeps index and length at 0, so an index of -1 comes back as 0.
			dos.writeBoolean(validSubRange);
			if (validSubRange) 
			{
				dos.writeInt(this.index);
				dos.writeInt(this.length);
			}		
		}
		
		@Override
		protected void readBody(DataInputStream dis) throws IOException
		{
			// Before version 6 both ints were stored with no flag in front.
			if (getVersion() < 6)
			{
				index  = dis.readInt();
				length = dis.readInt();
			}
			else
			if (dis.readBoolean())
			{
				index  = dis.readInt();
				length = dis.readInt();
			}
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}

			if (!(o instanceof HttpPart))
			{
				return false;
			}

			HttpPart that = (HttpPart)o;

			// Only index and length are compared here; the cacheName, target and version held by
			// Part are not consulted.
			if (index != that.index)
			{
				return false;
			}
			return length == that.length;

		}

		@Override
		public int hashCode()
		{
			int result = index;
			result = 31 * result + length;
			return result;
		}

		@Override
		public String toString()
		{
			return "CachedMediaInfoPartTargetHttp{" + "mIndex=" + index + ", mLength=" + length + "} " + super.toString();
		}
	}
	
	public enum PartType
	{
		/**
		 * Ordinals are stored by Part.write, so HTTP and BASIC must keep their order.
		 */
		HTTP, BASIC
	}
	
	public static final class Segment
	{
		/**
		 * Scratch space for skipping 8 header bytes in read; its contents are never used.
		 */
		private static byte[] buffer=new byte[8];
		
		public Segment(TrackInfo track)
		{
			this.track = track;
		}
		
		public TrackInfo track;
		/**
		 * Starts empty, so a segment built in memory has no parts until some are added.
		 */
		public List<Part> parts = new LinkedList<Part>();
		public String name;
		/**
		 * -1 marks duration and index as not yet set; read and migration overwrite both.
		 */
		public float duration = -1;
		public int index = -1;
		public boolean complete;
		
		public static Segment read(TrackInfo trackInfo, DataInputStream dis) throws IOException
		{
			// Skip the reserved value and the segment version
			dis.readFully(buffer,0,8);
			
			// The segment is built against its owning track before the parts, so Part.read can set
			// each part's back reference to it.
			Segment segment = new Segment(trackInfo);
			segment.name     = dis.readUTF();
			segment.duration = dis.readFloat();
			
			// Read in the parts of the segment
			
			segment.index    = dis.readInt();
			segment.complete = dis.readBoolean();
			
			// Parts are appended in stored order.
			int partCount = dis.readInt();
			for(int i=0;i<partCount;i++)
			{
				Part p = Part.read(segment, dis);
				
				segment.parts.add(p);
			}
			
			return segment;
		}
		
		@Override
		public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}

			if (!(o instanceof Segment))
			{
				return false;
			}

			Segment that = (Segment)o;

			if (complete != that.complete)
			{
				return false;
			}
			// Float.compare tells 0.0f from -0.0f and treats NaN as equal to itself.
			if (Float.compare(that.duration, duration) != 0)
			{
				return false;
			}
			if (index != that.index)
			{
				return false;
			}
			if (name != null
					? !name.equals(that.name)
					: that.name != null)
			{
				return false;
			}
			return parts != null
					? parts.equals(that.parts)
					: that.parts == null;

		}

		@Override
		public int hashCode()
		{
			int result = name != null
					? name.hashCode()
					: 0;
			result = 31 * result + (parts != null
					? parts.hashCode()
					: 0);
			// Both zeros hash to 0, since -0.0f != +0.0f is false, which still gives segments that
			// equals accepts the same hash.
			result = 31 * result + (duration != +0.0f
					? Float.floatToIntBits(duration)
					: 0);
			result = 31 * result + index;
			result = 31 * result + (complete
					? 1
					: 0);
			return result;
		}
	}
	
	public static final class VideoTrack extends TrackInfo
	{
		private DRMContent.VideoQualityLevel qualityLevel;
		/**
		 * A value of 0 means getTotalDuration derives it from the segments.
		 */
		private float totalDuration;

		public VideoTrack(int version)
		{
			super(TrackType.VIDEO, version);
		}
		
		public VideoTrack(DRMContent.VideoQualityLevel qualityLevel, float totalDuration)
		{
			// Built in memory, so it carries version 9.
			this(9);
			
			this.qualityLevel = qualityLevel;
			this.totalDuration = totalDuration;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected final void writeBody(DataOutputStream dos) throws IOException
		{
			// Codec, profile and level are stored as ordinals, so the order of those DRMContent
			// enums decides how stored tracks are read.
			dos.writeInt(qualityLevel.mVideoCodec.ordinal());
			dos.writeInt(qualityLevel.mVideoProfile.ordinal());
			dos.writeInt(qualityLevel.mVideoProfileLevel.ordinal());
			dos.writeInt(qualityLevel.mBitRate);
			dos.writeInt(qualityLevel.mWidth);
			dos.writeInt(qualityLevel.mHeight);
			// The raw field is written, so a total of 0 stays 0 and is summed from the segments
			// again after the next read.
			dos.writeFloat(totalDuration);
			
			dos.writeInt(qualityLevel.mMetaData.size());
			for(Map.Entry<String, String> entry : qualityLevel.getMetaData().entrySet())
			{
				dos.writeUTF(entry.getKey());
				dos.writeUTF(entry.getValue());
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		protected final void readBody(DataInputStream dis) throws IOException
		{
			DRMContent.VideoCodec        codec   = DRMContent.VideoCodec.values()[dis.readInt()];
			DRMContent.VideoProfile      profile = DRMContent.VideoProfile.values()[dis.readInt()];
			DRMContent.VideoProfileLevel level   = DRMContent.VideoProfileLevel.values()[dis.readInt()];
			int               bitRate = dis.readInt();
			int               width   = dis.readInt();
			int               height  = dis.readInt();
			
			totalDuration = dis.readFloat();
			
			// Read in the meta data
			Map<String, String> metaData;
			// Metadata is stored only from version 8; older tracks get an empty map.
			if (version < 8)
			{
				metaData = Collections.emptyMap();
			}
			else
			{
				metaData = new HashMap<String, String>();
				int metaDataCount = dis.readInt();
				for(int i=0;i<metaDataCount;i++)
				{
					String key = dis.readUTF();
					String value = dis.readUTF();
					metaData.put(key, value);
				}
			}
			
			qualityLevel = new DRMContent.VideoQualityLevel(codec, profile, level, bitRate, width, height, metaData);
		}

		public DRMContent.VideoQualityLevel getQualityLevel()
		{
			return qualityLevel;
		}
		
		public float getTotalDuration()
		{
			// A total duration of 0.0f is computed from the segment durations
			
			if (totalDuration == 0.0f)
			{
				// Example: with durations 4, 6 and 5 the total becomes 15 and is stored, so later
				// calls return 15 without summing, and equals and hashCode see the new value; a
				// sum of 0 is recomputed on every call, and unset durations of -1 lower the sum.
				float totalDuration = 0.0f;
					
				for ( Segment segment : getSegments() )
				{
					totalDuration += segment.duration;
				}

				this.totalDuration = totalDuration;
			}
			
			return this.totalDuration;
		}
		
		/**
		 * Gets the number of complete and ordered segments in the cache
		 * @return the number of complete and ordered segments in the cache
		 */
		public int countPlayableParts()
		{
		    // Needs at least one segment, since the last and then the first element are read
		    // below.
		    List<Segment> segments  = getSegments();
			int  result    = segments.size();
			
			// When the last segment is complete every segment counts, even with gaps before it.
			if (!isLastPartComplete(segments))
			{
				if (segments.get(0).complete)
				{
					ListIterator<Segment> iterator = segments.listIterator( segments.size() );

					// Walks back from the end, decrementing for each incomplete segment until
					// previous() returns a complete one, which is consumed but not subtracted;
					// complete, complete, incomplete, incomplete gives 4, then 3, then 2.
					while( iterator.hasPrevious() && !iterator.previous().complete )
					{
						--result;
					}
				}
				else
				{
					// When the first segment is not complete nothing can play from the start, so
					// the count is 0.
					result = 0;
				}
			}
			
			return result;
		}
		
		/**
		 * Gets the total duration in the cache for the complete and ordered segments
		 * @return the total duration in the cache for the complete and ordered segments 
		 */
		public float getPlayableDuration()
		{
		    List<Segment> segments  = getSegments();
			// Starts from getTotalDuration, which may store a computed total, and subtracts
			// trailing incomplete durations; durations 10, 10, 10 with the last two incomplete
			// give 30 - 10 - 10 = 20.
			float result    = getTotalDuration();
			
			if (!isLastPartComplete(segments))
			{
				if (segments.get(0).complete)
				{
					ListIterator<Segment> iterator = segments.listIterator( segments.size() );
	
					while( iterator.hasPrevious() )
					{
						Segment segment = iterator.previous();
						
						if ( !segment.complete )
						{
							result = result - (float)segment.duration;
						}
						else 
						{
							// Stops at the first complete segment from the end, as
							// countPlayableParts does.
							break;
						}
					}
				}
				else
				{
					result = 0.0f;
				}
			}
			
			return result;
		}
		
		/**
		 * If the track is complete
		 * 
		 * @return TRUE if the track is complete; FALSE otherwise
		 */
		public boolean isComplete()
		{
		    return isLastPartComplete( getSegments() );
		}
		
		private static boolean isLastPartComplete(List<Segment> segments)
		{
		    // Throws IndexOutOfBoundsException for an empty list, so callers need at least one
		    // segment.
		    return segments.get(segments.size() - 1).complete;
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}
			if (!(o instanceof VideoTrack))
			{
				return false;
			}
			if (!super.equals(o))
			{
				return false;
			}

			VideoTrack that = (VideoTrack)o;

			// totalDuration is compared as stored, so a track whose total getTotalDuration has
			// already filled in differs from one not yet computed.
			if (Float.compare(that.totalDuration, totalDuration) != 0)
			{
				return false;
			}
			return qualityLevel != null
					? qualityLevel.equals(that.qualityLevel)
					: that.qualityLevel == null;

		}

		@Override
		public int hashCode()
		{
			int result = super.hashCode();
			result = 31 * result + (qualityLevel != null
					? qualityLevel.hashCode()
					: 0);
			result = 31 * result + (totalDuration != +0.0f
					? Float.floatToIntBits(totalDuration)
					: 0);
			return result;
		}

		@Override
		public String toString()
		{
			return "CachedMediaInfoVideoTrack{" + "mTotalDuration=" + totalDuration + ", mVideoQualityLevel=" + qualityLevel + "} " + super.toString();
		}
	}
	
	public static final class AudioTrackInfo extends TrackInfo
	{
		private DRMContent.AudioTrack audioTrack;

		public AudioTrackInfo(int version)
		{
			super(TrackType.AUDIO, version);
		}
		
		public AudioTrackInfo(DRMContent.AudioTrack audioTrack)
		{
			// Built in memory, so it carries version 9.
			this(9);
			
			this.audioTrack = audioTrack;
		}

		public DRMContent.AudioTrack getAudioTrack()
		{
			return audioTrack;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected final void readBody(DataInputStream dis) throws IOException
		{
			boolean hasIso639 = dis.readBoolean();
			
			// A false flag means no language was stored and it is read back as null.
			String iso639 = hasIso639 ? dis.readUTF() : null;
			
			String name   = null;
			
			// Before version 9 the name was always stored; from 9 a flag precedes it, matching
			// writeBody.
			if (version < 9)
			{
				name = dis.readUTF();
			}
			else
			{
				boolean hasName = dis.readBoolean();
				
				if (hasName)
				{
					name = dis.readUTF();
				}
			}
				
			// The codec is stored as an ordinal of DRMContent.AudioCodec.
			DRMContent.AudioCodec codec = DRMContent.AudioCodec.values()[dis.readInt()];
			
			// Read in the meta data
			Map<String, String> metaData;
			if (version < 8)
			{
				metaData = Collections.emptyMap();
			}
			else
			{
				metaData = new HashMap<String, String>();
				int metaDataCount = dis.readInt();
				for(int i=0;i<metaDataCount;i++)
				{
					// Java evaluates arguments left to right, so the key is read before its value.
					metaData.put(dis.readUTF(), dis.readUTF());
				}
			}
			
			this.audioTrack  = new DRMContent.AudioTrack(iso639, name, Collections.emptyList(), metaData);
			// The codec is not a constructor argument here, so it is set on the field afterwards.
			this.audioTrack.mAudioCodec = codec;
		}
		
		@Override
		protected final void writeBody(DataOutputStream dos) throws IOException
		{
			// A null language is written as a false flag only, with no string after it.
			boolean hasIso639 = audioTrack.mLanguage != null;
			
			dos.writeBoolean(hasIso639);
			
			if (hasIso639)
			{
				dos.writeUTF(audioTrack.mLanguage);
			}
			
			boolean hasName = audioTrack.mName != null;
			
			dos.writeBoolean(hasName);
			
			if (hasName)
			{
				dos.writeUTF(audioTrack.mName);
			}
						
			// mAudioCodec must be non-null, since its ordinal is written.
			dos.writeInt(audioTrack.mAudioCodec.ordinal());
			
			dos.writeInt(audioTrack.mMetaData.size());
			for(Map.Entry<String, String> entry : audioTrack.getMetaData().entrySet())
			{
				dos.writeUTF(entry.getKey());
				dos.writeUTF(entry.getValue());
			}
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}

			if (!(o instanceof AudioTrackInfo))
			{
				return false;
			}

			if (!super.equals(o))
			{
				return false;
			}

			AudioTrackInfo that = (AudioTrackInfo)o;

			return audioTrack != null
					? audioTrack.equals(that.audioTrack)
					: that.audioTrack == null;

		}

		@Override
		public int hashCode()
		{
			int result = super.hashCode();
			result = 31 * result + (audioTrack != null
					? audioTrack.hashCode()
					: 0);
			return result;
		}
	}
	
	public static final class SubtitleTrackInfo extends TrackInfo
	{
		private DRMContent.SubtitleTrack subtitleTrack;

		public SubtitleTrackInfo(int version)
		{
			super(TrackType.SUBTITLE, version);
		}
		
		/**
		 * Built in memory, so it carries version 9.
		 */
		public SubtitleTrackInfo(DRMContent.SubtitleTrack subtitleTrack)
		{
			super(TrackType.SUBTITLE, 9);
			
			this.subtitleTrack = subtitleTrack;
		}

		public DRMContent.SubtitleTrack getSubtitleTrack()
		{
			return subtitleTrack;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected final void readBody(DataInputStream dis) throws IOException
		{
			// The name has no presence flag, unlike the language, so writeBody needs a non-null
			// mName.
			String  name  = dis.readUTF();
			boolean hasIo = dis.readBoolean();
			
			String iso639 = hasIo ? dis.readUTF() : null;
			
			// Before version 7 no type was stored, so index 0 selects the first SubtitleTrackType
			// constant.
			int subtitleTypeIndex = 0;
			if (version >= 7)
			{
				subtitleTypeIndex = dis.readInt();
			}

			// Read in the meta data
			Map<String, String> metaData;
			if (version < 8)
			{
				metaData = Collections.emptyMap();
			}
			else
			{
				metaData = new HashMap<String, String>();
				int metaDataCount = dis.readInt();
				for(int i=0;i<metaDataCount;i++)
				{
					String key = dis.readUTF();
					String value = dis.readUTF();
					metaData.put(key, value);
				}
			}

			// The FourCC is not stored, so every track read back gets FourCC.UNKNOWN.
			this.subtitleTrack = new DRMContent.SubtitleTrack(iso639, name, DRMContent.SubtitleTrackType.values()[subtitleTypeIndex], metaData, DRMContent.FourCC.UNKNOWN);
		}
		
		@Override
		protected final void writeBody(DataOutputStream dos) throws IOException
		{
			dos.writeUTF(subtitleTrack.mName);
			
			boolean hasIo = subtitleTrack.mLanguage != null;
			
			dos.writeBoolean(hasIo);
			
			if (hasIo)
			{
				dos.writeUTF(subtitleTrack.mLanguage);
			}
			
			// Stored as an ordinal that readBody uses to index SubtitleTrackType.values().
			dos.writeInt(subtitleTrack.mType.ordinal());
			
			dos.writeInt(subtitleTrack.mMetaData.size());
			for(Map.Entry<String, String> entry : subtitleTrack.getMetaData().entrySet())
			{
				dos.writeUTF(entry.getKey());
				dos.writeUTF(entry.getValue());
			}
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}
			if (!(o instanceof SubtitleTrackInfo))
			{
				return false;
			}
			if (!super.equals(o))
			{
				return false;
			}

			SubtitleTrackInfo that = (SubtitleTrackInfo)o;

			return subtitleTrack != null
					? subtitleTrack.equals(that.subtitleTrack)
					: that.subtitleTrack == null;

		}

		@Override
		public int hashCode()
		{
			int result = super.hashCode();
			result = 31 * result + (subtitleTrack != null
					? subtitleTrack.hashCode()
					: 0);
			return result;
		}
	}

	//
	// Media
	//

	@Override
	public final boolean isReadOnly()
	{
		// The configuration value is cast and unboxed, so the flag must hold a non-null Boolean or
		// this throws.
		return (Boolean)NativePlayerConfig.getValue(NativePlayerConfig.Settings.Flag.CACHED_MEDIA_INFO_READ_ONLY);
	}

	@Override
	public final boolean isEvictionExempt()
	{
		// Returns true for every instance, whatever its state.
		return true;
	}

}
