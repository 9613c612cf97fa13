package com.obmelia.drmagent.v2.internal.manifest;

import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * The extractor of subtitle fragments
 */
public final class Mp4FragmentExtractor
{

	/**
	 * Defines the type of data in the fragment
	 */
	public static final class FragmentType
	{
		public static final int MEDIA_DATA = 1;
		public static final int IMAGE_DATA = 2;

		private final static int[] VALUES = new int[] { MEDIA_DATA, IMAGE_DATA, };

		/**
		 * Not meant be instantiated
		 */
		protected FragmentType()
		{
			super();
		}
	}

	/**
	 * The subtitle fragment which holds data, such as an image or text 
	 * (e.g. TTML). The subtitle fragment can hold either textual data
	 * refered to as "media data", e.g. TTML or image data, which can be 
	 * used to "group" the subtitle
	 */
	public static final class SubtitleFragment
	{
		/**
		 * The name to use to refer to the image that is stored within the fragment
		 */
		public String imageName;

		/**
		 * The data that constitutes the fragment
		 */
		public byte[] data;

		/**
		 * The offset in the data of the fragment
		 */
		public int offset;

		/**
		 * The length of the fragment in bytes
		 */
		public int length;

		/**
		 * The type of the fragment
		 */
		public int type;
	}

	/**
	 * Tag to use for logging
	 */
	private static String tag = "TTMLExtractor";

	/**
	 * Name pattern of an image within a subtitle fragment
	 */
	private static String imageNamePattern = "urn:dece:container:subtitleimageindex:%d.png";

	/**
	 * The hex signature of a PNG file
	 */
	static byte[] pngSignature = new byte[] { (byte) 0x89, (byte) 0x50, (byte) 0x4E, (byte) 0x47, (byte) 0x0D, (byte) 0x0A, (byte) 0x1A, 0x0A };

	/**
	 * Extracts data and meta data {@link SubtitleFragment}s from the given data array
	 * 
	 * @param subtitleFragment the array to extract from
	 */
	public static List<SubtitleFragment> extract(final byte[] subtitleFragment)
	{
		// Offset is always 0 and length is the whole array, so an empty array throws
		// ArrayIndexOutOfBoundsException and the length check below never fires.
		final int offset = 0;
		final int length = subtitleFragment.length;

		DRMUtilities.checkNotNull("textFragment", subtitleFragment);
		if (offset < 0 || offset >= subtitleFragment.length)
		{
			DRMAgentLogger.e(tag, "Offset is not within textFragment boundaries: " + 0 + " <= " + offset + " < " + subtitleFragment.length);
			throw new ArrayIndexOutOfBoundsException(offset);
		}
		else
		{
			if (offset + length > subtitleFragment.length)
			{
				DRMAgentLogger.e(tag, "Length in consideration with offset is not within textFragment boundaries: " + 0 + " <= " + (offset+length) + " < " + subtitleFragment.length);
			}
		}

		// check and extract PNGs from stream
		final int pngIndex = findPngSignature(subtitleFragment);

		int mdatPos = offset;  // position of MDAT
		int moofPos = offset;  // position of MOOF
		boolean mdatFound = false;
		boolean moofFound = false;

		// 1. Find MDAT and MOOF cookies in fragment
		for (int position = offset; position + 3 < offset + length; position++)
		{
			if (subtitleFragment[position] == 'm' && subtitleFragment[position + 1] == 'd' && subtitleFragment[position + 2] == 'a' &&
					subtitleFragment[position + 3] == 't')
			{
				DRMAgentLogger.v(tag, "Found MDAT marker at position %d - atom starts at %d", position, position - 4);
				mdatPos = position - 4; // atom starts 4 bytes before "mdat", since first four are the length
				mdatFound = true;
			}
			if (subtitleFragment[position] == 'm' && subtitleFragment[position + 1] == 'o' && subtitleFragment[position + 2] == 'o' &&
					subtitleFragment[position + 3] == 'f')
			{
				DRMAgentLogger.v(tag, "Found MOOF marker at position %d - atom starts at %d", position, position - 4);
				moofPos = position - 4; // atom starts 4 bytes before "moof", since first four are the length
				moofFound = true;
			}
			if (mdatFound && moofFound)
			{
				DRMAgentLogger.v(tag, "Found enough MP4 atoms in data, bailing");
				break;
			}
		}

		// 2. If MOOF and MDAT atoms cookies were found, check to make sure
		// MOOF comes BEFORE MDAT, otherwise this is a false positive
		// and means we have no MDAT atom start location. Additionally, 
		// the MDAT atom must immediately follow the MOOF atom, failure
		// to which we treat it as a false marker.
        // 2.1 - extract the necessary fields to refine the fragment start, end and length
        int mdatStartIndex = 0; // location of MDAT atom start
        int mdatEndIndex = offset + length;   // location of MDAT atom end
        int mdatLength = 0;
        int moofLength = 0;
        // The atoms are used only when moof comes first, its size field lands exactly on mdat, and
        // both sizes fit in the array. Otherwise mdatStartIndex stays 0 and the whole array is
        // taken as text. Example: moof at 0 of size 104 and mdat at 104 of size 500, in a 604-byte
        // array, give text from 112 to 604.
        if (moofFound && mdatFound && (moofPos < mdatPos))
        {
            DRMAgentLogger.v(tag, "Enough MP4 atoms found in data, will extract lengths");
            moofLength = readInt(subtitleFragment, moofPos);
            mdatLength = readInt(subtitleFragment, mdatPos);
            DRMAgentLogger.v(tag, "MOOF length: %d", moofLength);
            DRMAgentLogger.v(tag, "MDAT length: %d", mdatLength);
            if ((moofPos + moofLength) == mdatPos)
            {
                // final check before it's a valid MDAT atom
                if (mdatLength <= offset + length - mdatPos)
                {
                	mdatStartIndex = mdatPos + 8; // add 8 to jump over length and marker
                	mdatEndIndex = mdatPos + mdatLength; // the MDAT length includes its header
                }
            }
        }
        
        // the end of the media data, i.e. the PNG signature or the MDAT end
        final int minLength = pngIndex >= 0 ? pngIndex : mdatEndIndex;
        
        // 2.2 - construct the SubtitleFragment object
        DRMAgentLogger.v(tag,
        		"Constructing fragment: Using %d bytes starting from %d (ending at %d)",
        		Integer.valueOf(mdatLength), 
        		Integer.valueOf(mdatStartIndex),
        		Integer.valueOf(mdatEndIndex));
        SubtitleFragment fragment = new SubtitleFragment();
        fragment.type = FragmentType.MEDIA_DATA;
        // Every fragment refers to the input array itself; offset and length select its part.
        fragment.data = subtitleFragment;
        fragment.length = minLength - mdatStartIndex;
        fragment.offset = mdatStartIndex;
    	
        // 2.3 - return a list containing the fragment
        final List<SubtitleFragment> fragments = new ArrayList<SubtitleFragment>();
        fragments.add(fragment);
        
        // extract again
        if (pngIndex >= 0)
        {
        	// we need to extract again
        	fragments.addAll(extractPngImages(subtitleFragment, mdatStartIndex + fragment.length, mdatEndIndex - (mdatStartIndex + fragment.length)));
        }
        
		return fragments;

	}

	private static List<SubtitleFragment> extractPngImages(final byte[] subtitleFragment, final int offset, final int length)
	{
		DRMAgentLogger.v(tag, "Extracting PNG images from buffer: offset: %d length: %d", Integer.valueOf(offset), Integer.valueOf(length));
		int imageCounter = 1;
		final List<SubtitleFragment> subtitleFragments = new ArrayList<SubtitleFragment>();
		
		// Loop through the fragment, byte by byte, starting at the given offset
		final List<Integer> pngIndices = new ArrayList<Integer>();
		for (int i = offset; i < Math.min(offset + length, subtitleFragment.length) - pngSignature.length; i++)
		{
			// Have we found the PNG cookie?
			boolean foundCookie = true;
			
			// Check the cookie here
			for (int j = 0; j < pngSignature.length; j++)
			{
				if (subtitleFragment[i + j] != pngSignature[j])
				{
					foundCookie = false;
					break;
				}
			}

			if (foundCookie)
			{
				DRMAgentLogger.v(tag, "Found PNG cookie in text fragment at position %d", Integer.valueOf(i));
				pngIndices.add(i);
			}
		}
		
		// now we build the fragments
		final ListIterator<Integer> iterator = pngIndices.listIterator();
		while (iterator.hasNext())
		{	
			// find the next index
			final int currentIndex = iterator.next().intValue();
			final int endOfCurrentIndex;
			// Each image runs up to the next signature, and the last one runs to offset + length.
			// Example: signatures at 400 and 900 with an end of 1200 give images of 500 and 300
			// bytes.
			if (iterator.hasNext())
			{
				endOfCurrentIndex = iterator.next().intValue();
				// Step back so the outer next() returns this following index as the next image
				// start.
				iterator.previous();
			}
			else
			{
				// this is probably the last PNG image in the stream
				endOfCurrentIndex = offset + length;
			}
			
			final int actualLength = endOfCurrentIndex - currentIndex;
			
			DRMAgentLogger.v(tag, "Extracting PNG: start: %d end: %d (%d bytes)", currentIndex, endOfCurrentIndex, actualLength);
			
			// create new fragment
			final SubtitleFragment imageFragment = new SubtitleFragment();
			// Images are numbered from 1 in the order their signatures appear.
			imageFragment.imageName = String.format(imageNamePattern, Integer.valueOf(imageCounter));
			imageFragment.length = actualLength;
			imageFragment.offset = currentIndex;
			imageFragment.data = subtitleFragment;
			imageFragment.type = FragmentType.IMAGE_DATA;
			
			subtitleFragments.add(imageFragment);
			
			imageCounter++;
		}
		
		return subtitleFragments;
	}

	/**
	 * Find the start of the PNG image data, based on the cookie, i.e. 137 80 78 71 13 10 26 10
	 * 
	 * @param subtitleFragment the data to search
	 * @return the position of the cookie, if found, -1 otherwise
	 */
	private static int findPngSignature(final byte[] subtitleFragment)
	{
		// Only the first match is returned; arrays of eight bytes or fewer always give -1.
		for (int i = 0; i < subtitleFragment.length - pngSignature.length; i++)
		{
			// Have we found the PNG cookie?
			boolean foundCookie = true;
			// Check the cookie here
			for (int j = 0; j < pngSignature.length; j++)
			{
				if (subtitleFragment[i + j] != pngSignature[j])
				{
					foundCookie = false;
					break;
				}
			}

			if (foundCookie)
			{
				DRMAgentLogger.v(tag, "Found PNG cookie in text fragment at position %d", Integer.valueOf(i));
				return i;
			}
		}
		return -1;
	}

	/**
	 * Reads a 4-byte int from the byte array.
	 * 
	 * @param data the array to read from
	 * @param offset the position of the first byte
	 * @return the int value
	 */
	private static int readInt(final byte[] data, final int offset) {
		int retVal=0;
		// Bytes offset through offset+3 must all lie inside the array. The byte order is whatever
		// DRMUtilities.bytesToInt uses.
		retVal += DRMUtilities.bytesToInt(new byte[] { data[offset+0], data[offset+1], data[offset+2], data[offset+3] });
        return retVal;
	}
}
