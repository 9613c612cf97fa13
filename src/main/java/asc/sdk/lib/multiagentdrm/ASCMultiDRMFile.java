package asc.sdk.lib.multiagentdrm;

import asc.sdk.lib.multiagentdrm.enums.ASCErrorCodes;
import asc.sdk.lib.multiagentdrm.enums.ASCSeek;
import asc.sdk.lib.multiagentdrm.enums.DRMAPIErrorCodes;
import asc.sdk.lib.multiagentdrm.exceptions.DRMFileException;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Wraps one protected file through native handles. This class never reads the handle values; it
 * only passes them back to each native call.
 */
public class ASCMultiDRMFile {
	
	private String mFilePath;
	private long mcPtrToFilePath;
	private long mcPtrToDRMFile;
	private long mDecryptedFileSize;
	private ByteBuffer currentBuffer;
	
	/**
	 * Constructor
	 * @param filePath The path to the file
	 * @param cPtrToDRMFile The pointer to the drm file
	 * @param cPtrToFilePath The pointer to the filepath
	 */
	public ASCMultiDRMFile(String filePath, long cPtrToDRMFile, long cPtrToFilePath) {
		this.mFilePath = filePath;
		this.mcPtrToDRMFile = cPtrToDRMFile;
		this.mcPtrToFilePath = cPtrToFilePath;
	}
	
	/**
	 * The file path
	 * @return The filepath
	 */
	public String getFilePath() {
		return mFilePath;
	}
	
	/**
	 * The C file pointer
	 * @return long The file pointer
	 */
	private long getFilePointer() {
		return mcPtrToDRMFile;
	}
	
	public ByteBuffer getCurrentBuffer() {
		return currentBuffer;
	}
	
	/**
	 * Reads the file into the current buffer
	 * @param numberOfBytes The number of bytes to read
	 * @return The int Error Code returned from the Native Method
	 * @throws DRMFileException
	 */
	public int readProtectedFileOfLength(int numberOfBytes) throws DRMFileException {
		// The cast to Buffer binds clear() to the Buffer method, which avoids NoSuchMethodError
		// when built on Java 9 or later and run on an older runtime. clear() resets the position
		// to 0 and the limit to the capacity.
		if(this.currentBuffer != null) {
			// The buffer is reused while its capacity covers the request. Asking for 4096 then
			// 1024 keeps the 4096-byte buffer; asking for 1024 then 4096 allocates a new one.
			if(this.currentBuffer.capacity() < numberOfBytes) {
				this.currentBuffer = null;
				this.currentBuffer = ByteBuffer.allocateDirect(numberOfBytes);
			}
			((Buffer) this.currentBuffer).clear();
		} else {
			// A direct buffer gives native code a fixed address to write into. Its capacity can
			// exceed numberOfBytes, so the count is passed separately.
			this.currentBuffer = ByteBuffer.allocateDirect(numberOfBytes);
		}
		int ret = this.readFile(this.currentBuffer, this.mcPtrToDRMFile, numberOfBytes);
		// End of file comes back as a normal return code rather than an exception, so callers read
		// until they see DRMAPI_E_FILE_EOF.
		if(ret == DRMAPIErrorCodes.DRMAPI_SUCCESS.getErrorCode() || ret == DRMAPIErrorCodes.DRMAPI_E_FILE_EOF.getErrorCode()) {
			return ret;
		} else {
			// After a failed read, a closed file is reported as ASC_FILE_NOT_OPEN with the native
			// code attached; otherwise the native code is thrown on its own.
			if (!this.isOpen(this.mcPtrToDRMFile)) {
				throw new DRMFileException(ASCErrorCodes.ASC_FILE_NOT_OPEN.getDescription(), null, ASCErrorCodes.ASC_FILE_NOT_OPEN, DRMAPIErrorCodes.get(ret));
			} else {
				throw new DRMFileException(DRMAPIErrorCodes.get(ret).getDescription(), null, DRMAPIErrorCodes.get(ret));
			}
		}
	}
	
	/**
	 * Opens the file for a drm operation.
	 * @return Returns DRM_SUCCESS when the opening of the file succeeds
	 */
	public int openProtectedFile() {
		return this.openFile(this.mcPtrToDRMFile);
	}
	
	/**
	 * This function generates a license acquisition challenge
	 * @param customData The custom data to be sent with the request
	 * @return The license acquisition challenge
	 */
	public byte[] rightsGenerateChallenge(String customData) {
		byte[] result = null;
		result = this.rightsGenerateChallenge(customData, this.mcPtrToDRMFile);	
		return result;
	}
	
	/**
	 * This function installs a license contained in a server response for the specified file.
	 * @param data This buffer contains the server response.
	 * @param len The length of the server response
	 * @return License Error Code.
	 */
	public int installLicense(byte[] data, int len, int contentTypeMFTFormat) {
		int result = -1;
		result = this.installLicense(data, len, contentTypeMFTFormat, this.mcPtrToDRMFile);
		return result;
	}
	
	/**
	 * Acquires a license synchronously for the file.
	 * @return License Error Code.
	 */
	public int acquireLicenseSyncForProtectedFile() {
		return this.acquireLicenseSync(this.mcPtrToDRMFile);
	}
	
	/**
	 * Gets the file size of the unencrypted file
	 * @return The size of the file
	 * @throws DRMFileException
	 */
	public long getFileSize() throws DRMFileException {
		// The native call returns only a status. The size handed back is whatever
		// mDecryptedFileSize holds after a successful call.
		int ret = this.getFileSize(this.mcPtrToDRMFile);
		if(ret != DRMAPIErrorCodes.DRMAPI_SUCCESS.getErrorCode()) {
			if (!this.isOpen(this.mcPtrToDRMFile)) {
				throw new DRMFileException(ASCErrorCodes.ASC_FILE_NOT_OPEN.getDescription(), null, ASCErrorCodes.ASC_FILE_NOT_OPEN, DRMAPIErrorCodes.get(ret));
			} else {
				throw new DRMFileException(DRMAPIErrorCodes.get(ret).getDescription(), null, DRMAPIErrorCodes.get(ret));
			}
		}
		
		return this.mDecryptedFileSize;
	}
	
	/**
	 * Seeks through the file.
	 * @param seekPos The seek position (beginning, at the current position, from the EOF)
	 * @param position The int offset for the file seek
	 * @return Long - The result of the native seek
	 * @throws DRMFileException Custom Exception for file errors
	 */
	public long seekFromPosition(ASCSeek seekPos, int position) throws DRMFileException {
		try {
			return this.seekFile(this.mcPtrToDRMFile, seekPos.getValue(), position);
		} catch (DRMFileException e) {
			// The native exception message must hold the decimal error code. Any other message
			// makes parseInt throw NumberFormatException instead of a DRMFileException.
			Integer ret = Integer.parseInt(e.getMessage());
			if (!this.isOpen(this.mcPtrToDRMFile)) {
				throw new DRMFileException(ASCErrorCodes.ASC_FILE_NOT_OPEN.getDescription(), null, ASCErrorCodes.ASC_FILE_NOT_OPEN, DRMAPIErrorCodes.get(ret));
			} else {
				throw new DRMFileException(e.getDRMAPIErrorCode().getDescription(), null, DRMAPIErrorCodes.get(ret));
			}
		}
	}
	
	/**
	 * Checks to see if the file is actually protected by DRM.
	 * @return Boolean. True or False
	 */
	public boolean isFileProtected() {
		return this.isDRM(this.mcPtrToDRMFile);
	}
	
	/**
	 * Closes the DRM file
	 * @return Returns DRM_SUCCESS when the closing of the file succeeds
	 * @throws DRMFileException Custom Exception for file errors
	 */
	public int closeProtectedFile() throws DRMFileException {
		// The buffer is released before the open check, so it is gone even when the close then
		// fails with ASC_FILE_NOT_OPEN. The next read allocates a fresh one.
		if(this.currentBuffer != null) {
			((Buffer) this.currentBuffer).clear();
			this.currentBuffer = null;
		}
		// Closing a file that is not open throws, and closeFile is not called.
		if (!this.isOpen(this.mcPtrToDRMFile)) {
			throw new DRMFileException(ASCErrorCodes.ASC_FILE_NOT_OPEN.getDescription(), null, ASCErrorCodes.ASC_FILE_NOT_OPEN);
		}
		int ret = this.closeFile(this.mcPtrToDRMFile, this.mcPtrToFilePath, this.mFilePath);
		if(ret != DRMAPIErrorCodes.DRMAPI_SUCCESS.getErrorCode()) {
			throw new DRMFileException(DRMAPIErrorCodes.get(ret).getDescription(), null, DRMAPIErrorCodes.get(ret));
		}
		return ret;
	}
	
    /*****************************************
	* 
	* Native Functions
	* 
	******************************************/

	/**
	 * Opens the file for a drm operation.
	 * @param cPtrToDRMFile The C Pointer to a drm file object
	 * @return Returns DRM_SUCCESS when the opening of the file succeeds
	 */
	private native int openFile(long cPtrToDRMFile);
	
	/**
	 * This function generates a license acquisition challenge
	 * @param customData The custom data to be sent with the request
	 * @param cPtrToDRMFile The C Pointer to a drm file object
	 * @return The license acquisition challenge
	 */
	private native byte[] rightsGenerateChallenge(String customData, long cPtrToDRMFile);
	
	/**
	 * This function installs a license contained in a server response for the specified file.
	 * @param data This buffer contains the server response.
	 * @param len The length of the server response
	 * @param cPtrToDRMFile The C Pointer to a drm file object
	 * @return License Error Code.
	 */
	private native int installLicense(byte[] data, int len, int contentTypeMFTFormat, long cPtrToDRMFile);
	
	/**
	 * Acquires a license synchronously for the file.
	 * @param cPtrToDRMFile The C Pointer to a drm file object
	 * @return License Error Code.
	 */
	private native int acquireLicenseSync(long cPtrToDRMFile);
		
	/**
	 * Gets the file size of the unencrypted file
	 * @param cPtrToDRMFile The C Pointer to a drm file object
	 * @return The result code of the size query
	 */
	private native int getFileSize(long cPtrToDRMFile);
	
	/**
	 * Seeks through the file.
	 * @param cPtrToDRMFile The C Pointer to a drm file object
	 * @param seekPos The seek position (beginning, at the current position, from the EOF)
	 * @param position The int offset for the file seek
	 * @return Long - The result of the seek
	 * @throws DRMFileException Custom Exception for file errors
	 */
	private native long seekFile(long cPtrToDRMFile, int seekPos, int position)  throws DRMFileException;
	
	/**
	 * Closes the DRM file
	 * @param cPtrToDRMFile The C Pointer to a drm file object
	 * @param cPtrToFilePath The C Pointer to the filepath
	 * @param filePath The path to the file.
	 * @return Returns DRM_SUCCESS when the closing of the file succeeds
	 */
	private native int closeFile(long cPtrToDRMFile, long cPtrToFilePath, String filePath);
	
	/**
	 * Reads the file into the byte buffer
	 * @param buffer The byte buffer used to read the data to
	 * @param cPtrToDRMFile The C Pointer to a drm file object
	 * @param numberOfBytes The length of the buffer
	 * @return The int Error Code returned from the Native Method
	 */
	private native int readFile(ByteBuffer buffer, long cPtrToDRMFile, int numberOfBytes); 
	
	/**
	 * Checks to see if the file is actually protected by DRM.
	 * @param cPtrToDRMFile The C Pointer to a drm file object
	 * @return Boolean. True or False
	 */
	private native boolean isDRM(long cPtrToDRMFile);
	
	private native boolean isOpen(long cPtrToDRMFile);
}
