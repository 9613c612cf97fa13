package asc.sdk.lib.multiagentdrm.enums;

/**
 * 
 *	<p>
 * Enum used for seeking through the file
 * @extends Enum
 * @category ASC ENums Class
 * 
 */
public enum ASCSeek {
	/**
	 * The numbers 0, 1 and 2 go to native code as the seek origin and equal C's SEEK_SET, SEEK_CUR
	 * and SEEK_END.
	 */
	FromBeginning(0),
	FromCurrentPosition(1),
	FromTheEOF(2);
	
	// Local Data member
	private final int mSeekPos;
		
	private ASCSeek(final int seek) {
		this.mSeekPos = seek;
    }

	// Method to get the seek origin value
	public int getValue() { return mSeekPos; }
}
