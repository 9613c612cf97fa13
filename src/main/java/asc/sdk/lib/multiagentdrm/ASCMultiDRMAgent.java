package asc.sdk.lib.multiagentdrm;

import asc.sdk.lib.multiagentdrm.enums.ASCErrorCodes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Process-wide agent kept as a single instance. Each import step records its own status in a
 * public field, so a caller can tell which credential failed.
 */
public class ASCMultiDRMAgent {
	
	static {
		// Runs once when the class loads. If the native library cannot be found, loading the class
		// fails with UnsatisfiedLinkError before any native method is reached.
		System.loadLibrary("asc_multiagentdrm");
	}
	
	private static final String LOG_TAG = ASCMultiDRMAgent.class.getSimpleName();
	
	private static ASCMultiDRMAgent mInstance = null;
	
	/**
	 * Every status starts at -1, the same number as ASC_FATAL_ERROR, so a step that never ran
	 * reads as a fatal error.
	 */
	public int agentInitErrorCode = -1;
	public int playReadyCertificateInitCode = -1;
	public int playReadyPrivateKeyInitCode = -1;
	public int wmCertificateInitCode = -1;
	public int wmPrivateKeyInitCode = -1;
	
	/**
	 * Constructor with parameters. To be used to initialize the agent.
	 * @param certificateStream The certificate input stream
	 * @param privateKeyStream The private key input stream
	 * @param wmCertificateStream The WMDRM certificate input stream (if using WM)
	 * @param wmPrivateKeyStream The WM private key input stream (if using WM)
	 * @param deviceId The desired device ID
	 * @param deviceName The name of the device
	 * @param packageName The package name
	 * @param storePath The path to where the DRM files will be stored
	 */
	private ASCMultiDRMAgent(InputStream certificateStream, InputStream privateKeyStream, InputStream wmCertificateStream, InputStream wmPrivateKeyStream, String deviceId, String deviceName, String packageName, String storePath) {
		// Native setup runs before the four imports, and initializeMultiDRMAgent runs after them.
		// A failed import does not stop the sequence, and only the last step's result goes to
		// agentInitErrorCode.
		this.initializeASCAgent(deviceId, deviceName, packageName, storePath);
		importPlayReadyCertificateWithData(certificateStream);
		importPlayReadyPrivateKeyWithData(privateKeyStream);
		importWMCertificateWithData(wmCertificateStream);
		importWMPrivateKeyWithData(wmPrivateKeyStream);
		agentInitErrorCode = initializeMultiDRMAgent();
	}
	
	/**
	 * Returns the instance of the agent, creating it on the first call
	 * @param certificateStream The certificate input stream
	 * @param privateKeyStream The private key input stream
	 * @param wmCertificateStream The WMDRM certificate input stream
	 * @param wmPrivateKeyStream The WM private key input stream
	 * @param deviceId The desired device ID
	 * @param deviceName The name of the device
	 * @param packageName The package name
	 * @param storePath The path to where the DRM files will be stored
	 * @return The instance of this class
	 */
	public static ASCMultiDRMAgent getInstance(InputStream certificateStream, InputStream privateKeyStream, InputStream wmCertificateStream, InputStream wmPrivateKeyStream, String deviceId, String deviceName, String packageName, String storePath) {
		// The arguments are used only on the first call. Later calls return the existing agent and
		// ignore the streams and strings they pass.
		if(mInstance == null) {
			mInstance = new ASCMultiDRMAgent(certificateStream, privateKeyStream, wmCertificateStream, wmPrivateKeyStream, deviceId, deviceName, packageName, storePath);
		}
		return mInstance;
	}
	
	/**
	 * Gets the agent init error code. Call this function after get the instance to check if the agent initialized successfully
	 * @return The agent init error code
	 */
	public int getAgentInitErrorCode() {
		return this.agentInitErrorCode;
	}
	
	/**
	 * Authenticates the agent.
	 * @return The authentication result code
	 */
	public int auth() {
		return this.authenticate();
	}
	
	/**
	 * Imports the playready certificate from the inputstream
	 * @param certificateStream The certificate input stream
	 * @return The PlayReady certificate error code
	 */
	private int importPlayReadyCertificateWithData(InputStream certificateStream) {
		// A null stream and a stream that fails to read both give ASC_FATAL_ERROR without calling
		// native code. An empty stream still reaches native code, with a length of 0.
		if(certificateStream != null) {
			byte[] certificateBuffer = inputStreamToByteArray(certificateStream);
			if(certificateBuffer != null) {
				this.playReadyCertificateInitCode = importPlayReadyCertificate(certificateBuffer, certificateBuffer.length);
			} else {
				this.playReadyCertificateInitCode = ASCErrorCodes.ASC_FATAL_ERROR.getErrorCode();
			}
		} else {
			this.playReadyCertificateInitCode = ASCErrorCodes.ASC_FATAL_ERROR.getErrorCode();
		}
		return this.playReadyCertificateInitCode;
	}
	
	/**
	 * Imports the playready private key from the inputstream
	 * @param privateKeyStream The private key input stream
	 * @return The PlayReady private key error code
	 */
	private int importPlayReadyPrivateKeyWithData(InputStream privateKeyStream) {
		if(privateKeyStream != null) {
			byte[] privateKeybuff = inputStreamToByteArray(privateKeyStream);
			if(privateKeybuff != null) {
				this.playReadyPrivateKeyInitCode = importPlayReadyPrivateKey(privateKeybuff, privateKeybuff.length);
			} else {
				this.playReadyPrivateKeyInitCode = ASCErrorCodes.ASC_FATAL_ERROR.getErrorCode();
			}
		} else {
			this.playReadyPrivateKeyInitCode = ASCErrorCodes.ASC_FATAL_ERROR.getErrorCode();
		}
		return this.playReadyPrivateKeyInitCode;
	}
	
	/**
	 * Imports a Windows Media Certificate from an input stream
	 * @param wmCertificateStream WMDRM certificate as an input stream
	 * @return The wm certificate init code
	 */
	private int importWMCertificateWithData(InputStream wmCertificateStream) {
		if(wmCertificateStream != null) {
			byte[] wmCertificatebuff = inputStreamToByteArray(wmCertificateStream);
			if(wmCertificatebuff != null) {
				this.wmCertificateInitCode = importWMCertificate(wmCertificatebuff, wmCertificatebuff.length);
			} else {
				this.wmCertificateInitCode = ASCErrorCodes.ASC_FATAL_ERROR.getErrorCode();
			}
		} else {
			this.wmCertificateInitCode = ASCErrorCodes.ASC_FATAL_ERROR.getErrorCode();
		}
		return this.wmCertificateInitCode;
	}
	
	/**
	 * Imports a Windows Media Private Key from an input stream
	 * @param wmPrivateKeyStream WM private key as an input stream
	 * @return The wm private key init code
	 */
	private int importWMPrivateKeyWithData(InputStream wmPrivateKeyStream) {
		if(wmPrivateKeyStream != null) {
			byte[] wmPrivateKeybuff = inputStreamToByteArray(wmPrivateKeyStream);
			if(wmPrivateKeybuff != null) {
				this.wmPrivateKeyInitCode = importWMPrivateKey(wmPrivateKeybuff, wmPrivateKeybuff.length);
			} else {
				this.wmPrivateKeyInitCode = ASCErrorCodes.ASC_FATAL_ERROR.getErrorCode();
			}
		} else {
			this.wmPrivateKeyInitCode = ASCErrorCodes.ASC_FATAL_ERROR.getErrorCode();
		}
		return this.wmPrivateKeyInitCode;
	}
	
	public int getPlayReadyCertificateInitCode() {
		return this.playReadyCertificateInitCode;
	}
	
	public int getPlayReadyPrivateKeyInitCode() {
		return this.playReadyPrivateKeyInitCode;
	}
	
	public int getWmCertificateInitCode() {
		return this.wmCertificateInitCode;
	}
	
	public int getWmPrivateKeyInitCode() {
		return this.wmPrivateKeyInitCode;
	}
	
	/**
	 * Reads the stream to its end in 1024-byte chunks; for example, 2500 bytes take reads of 1024,
	 * 1024 and 452. Returns null on IOException. The stream is left open for the caller.
	 */
	private byte[] inputStreamToByteArray(InputStream input) {
		byte[] finalByteArray = null;
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	        byte[] buffer = new byte[1024];
	        int bytesRead = -1;
	        while((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
	            outputStream.write(buffer, 0, bytesRead);
	        }
	        outputStream.flush();
	        finalByteArray = outputStream.toByteArray();
		} catch (IOException e) {
			finalByteArray = null;
		}
        return finalByteArray;
	}
	
	/**
	 * Clears the instance and shuts down the agent
	 */
	public boolean uninitAgent() {
		// The instance is dropped before the native shutdown, so the next getInstance builds a new
		// agent even if uninitializeAgent returns false.
		mInstance = null;
		return this.uninitializeAgent();
	}
	
	/**
	 * Gets a ASCMultiDRMFile object
	 * @param filePath The file to have access to
	 * @return The ASCMultiDRMFile object
	 */
	public ASCMultiDRMFile initializeProtectedFile(String filePath) {
		return this.initializeDRMFile(filePath);
	}
	
	/*****************************************
	* 
	* Native code
	* 
	******************************************/	
	
	/**
	 * Native function used to initialize the agent
	 * @param deviceId The desired device ID
  	 * @param deviceName The name of the device
	 * @param packageName The package name
	 * @param storePath The path to where the DRM files will be stored
	 */
	private native void initializeASCAgent(String deviceId, String deviceName, String packageName, String storePath);
	
	/**
	 * Initializes the Multi DRM Agent.
	 * @return The agent error code
	 */
	private static native int initializeMultiDRMAgent();
	
	/**
	 * Imports the playready certificate
	 */
	private native int importPlayReadyCertificate(byte[] dataBuffer, int buffLength);
	
	/**
	 * Imports the playready private key
	 */
	private native int importPlayReadyPrivateKey(byte[] dataBuffer, int buffLength);
	
	/**
	 * Imports a Windows Media Certificate from an byte buffer
	 * @param dataBuffer WMDRM certificate as an byte buffer
	 * @return The wm certificate init code
	 */
	private native int importWMCertificate(byte[] dataBuffer, int buffLength);
	
	/**
	 * Imports a Windows Media Private Key from an byte buffer
	 * @param dataBuffer WMDRM private key as an byte buffer
	 * @return The wm private key init code
	 */
	private native int importWMPrivateKey(byte[] dataBuffer, int buffLength);
	
	/**
	 * Authenticates the agent.
	 */
	private native int authenticate();
	
	/**
	 * 
	 * @param filePath The file to have access to
	 * @return The ASCMultiDRMFile object
	 */
	private native ASCMultiDRMFile initializeDRMFile(String filePath);
	
	/**
	 * Uninitializes the agent
	 * @return Boolean
	 */
	private native boolean uninitializeAgent();
	
	/*****************************************
	* 
	* Getters / Setters
	* 
	******************************************/	
	
	/**
	 * Simple get
	 * @return Text provided by the native library
	 */
	public native String getNativeText();
}
