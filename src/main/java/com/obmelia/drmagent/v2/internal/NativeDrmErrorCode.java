package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMError;

/**
 * The DRM errors defined in the DRM native layer. This list of native code numbers can be converted into
 * appropriate errors to the DRM agent API users via the <code>toDrmError</code> method in this class.
 *
 */
public enum NativeDrmErrorCode {
	/**
	 * The hex literals are int values, sign-extended when widened to the long field, so 0xFFFFFFF9
	 * is stored as -7. This matches toDrmError, which widens its int argument the same way.
	 * Written as long literals with an L suffix, every negative code would become unmatchable.
	 */
	JNI_DRM_SUCCESS(0x00000000), 
	JNI_DRM_FAILURE(0xFFFFFFFF), 
	JNI_DRM_EOF(0xFFFFFFFe), 
	JNI_DRM_UNKNOWN_DATA_LEN(0xFFFFFFFd), 
	JNI_DRM_DATA_TOO_SHORT(0xFFFFFFFc), 
	JNI_DRM_RIGHTS_IN_FUTURE(0xFFFFFFFb), 
	JNI_DRM_UNTRUSTED_CLOCK(0xFFFFFFFa), 
	JNI_DRM_NO_RIGHTS(0xFFFFFFF9), 
	JNI_DRM_ERROR_INITIALIZING_PROXY(0xFFFFFFF8), 
	JNI_DRM_AUTHENTICATION_ERROR(0xFFFFFFF7), 
	JNI_DRM_CONSISTENCY_CHECK_FAILED(0xFFFFFFF6), 
	JNI_DRM_LICENSE_ACKNOWLEDGEMENT_REQUESTED(0xFFFFFFF5), 
	JNI_DRM_JOIN_DOMAIN_REQUIRED(0xFFFFFFF4), 
	JNI_DRM_RIGHTS_EXPIRED(0xFFFFFFF3), 
	JNI_DRM_NO_CONTEXT(0xFFFFFFF2), 
	JNI_DRM_NULL_PARAMETER(0xFFFFFFF1), 
	JNI_DRM_DATABASE_KEY_MISMATCH(0xFFFFFFF0), 
	JNI_DRM_SECURE_STORE_KEY_NOT_FOUND(0xFFFFFFEF), 
	
	// 0xFFFFFFEE to 0xFFFFFFEB is unused.
	
	JNI_DRM_POLICY_CHECK_FAILED(0xFFFFFFEA), 
	JNI_DRM_INVALIDARG(0xFFFFFFE9), 
	JNI_DRM_NOMEMORY(0xFFFFFFE8), 
	JNI_DRM_INITIALIZATION_FAILED(0xFFFFFFE7), 
	JNI_DRM_FILE_OPEN(0xFFFFFFE6), 
	JNI_DRM_FILE_CLOSE(0xFFFFFFE5), 
	JNI_DRM_FILE_SEEK(0xFFFFFFE4), 
	JNI_DRM_FILE_READ(0xFFFFFFE3), 
	JNI_DRM_FILE_EOF(0xFFFFFFE2), 
	JNI_DRM_FILE_GETSIZE(0xFFFFFFE1), 
	JNI_DRM_NOT_SUPPORTED(0xFFFFFFE0), 
	JNI_DRM_BUFFER_TOO_SMALL(0xFFFFFFDF), 
	JNI_DRM_NON_DRM_FILE(0xFFFFFFDE), 
	JNI_DRM_NOT_IN_DOMAIN(0xFFFFFFDD), 
	JNI_DRM_USER_CANCEL(0xFFFFFFDC), 
	JNI_DRM_NOT_FOUND(0xFFFFFFDB), 
	JNI_DRM_AUTHENTICATION_FAILED(0xFFFFFFDA), 
	JNI_DRM_EXTENDED_RESTRICTION_NOT_UNDERSTOOD(0xFFFFFFD9), 
	JNI_DRM_FILE_WRITE(0xFFFFFFD8), 
	JNI_DRM_POLICY_INFO_NOT_AVAILABLE(0xFFFFFFD7), 
	/**
	 * No constant holds 0xFFFFFFD6, so that code, like 0xFFFFFFEE to 0xFFFFFFEB, makes toDrmError
	 * throw.
	 */
	JNI_DRM_CRYPTO(0xFFFFFFD5), 
	JNI_DRM_NETWORK(0xFFFFFFD4), 
	JNI_DRM_XML(0xFFFFFFD3), 
	JNI_DRM_SECURE_STORE(0xFFFFFFD2), 
	JNI_DRM_SECURE_STORE_OPEN(0xFFFFFFD1), 
	JNI_DRM_BAD_KEY(0xFFFFFFD0), 
	JNI_DRM_HTTP(0xFFFFFFCF), 
	JNI_DRM_LICENSE(0xFFFFFFCE), 
	JNI_DRM_BLACKOUT(0xFFFFFFCD), 
	JNI_DRM_OFFLINE_MODE_ERROR(0xFFFFFFCC), 
	JNI_DRM_API_USAGE_EXPIRED(0xFFFFFFCB), 
	JNI_DRM_DEVICE_NOT_TIED(0xFFFFFFCA), 
	JNI_DRM_RAD_PARSE_FAILED(0xFFFFFFC9), 
	JNI_DRM_OS_NOT_SUPPORTED(0xFFFFFFC8), 
	
	JNI_DAAND_MEDIA_PARSE_ERROR(0xFFF85EDB), // DAAND_MEDIA_PARSE_ERROR = -500005
	JNI_DAAND_IO_HTTP_NOT_FOUND(0xFFF85EDA); // DAAND_IO_HTTP_NOT_FOUND = -500006
	
	long nativeCode;
	private NativeDrmErrorCode(long nativeCode){
		this.nativeCode = nativeCode;
	}
	
	/**
	 * Converts an integer value representing a DRM error code as retrieved by the DRM native layer into
	 * an actual DRM error.
	 * 
	 * @param nativeErrorCode - The error code as retrieved from one of the DRM native layer functions.
	 * @return The equivalent DRM error using the public fields defined by the APIs so that these
	 * can be handled by users of the agent.
	 */
	public static DRMError toDrmError(int nativeErrorCode){
		// Widening keeps the sign, so -7 matches JNI_DRM_NO_RIGHTS.
		long errorCode = nativeErrorCode;
		// Linear scan over all constants. A code with no constant throws IllegalArgumentException
		// rather than mapping to GENERAL_DRM_ERROR.
		for(NativeDrmErrorCode value: values()){
			if(value.nativeCode == errorCode){
				switch(value){
					case JNI_DRM_SUCCESS: 						return DRMError.SUCCESS;
					case JNI_DRM_FILE_CLOSE:
					case JNI_DRM_FILE_OPEN:
					case JNI_DRM_FILE_SEEK:
					case JNI_DRM_FILE_READ: 
					case JNI_DRM_FILE_EOF:
					case JNI_DRM_FILE_GETSIZE:
					case JNI_DRM_FILE_WRITE: 					return DRMError.IO_ERROR;
					case JNI_DRM_NETWORK: 						return DRMError.IO_NETWORK_ERROR;
					case JNI_DRM_HTTP: 							return DRMError.IO_HTTP_ERROR;
					case JNI_DRM_RIGHTS_EXPIRED:
					case JNI_DRM_RIGHTS_IN_FUTURE:
					case JNI_DRM_NO_RIGHTS: 					return DRMError.NO_RIGHTS;
					case JNI_DRM_UNTRUSTED_CLOCK: 				return DRMError.UNTRUSTED_TIME;
					case JNI_DRM_POLICY_CHECK_FAILED: 			return DRMError.POLICY_CHECK_FAILURE;
					case JNI_DRM_OFFLINE_MODE_ERROR: 			return DRMError.IO_HTTP_OFFLINE_MODE_ERROR;
					case JNI_DRM_CONSISTENCY_CHECK_FAILED:		return DRMError.PLAYER_VERIFICATION_FAILED;
					case JNI_DRM_NOT_SUPPORTED: 				return DRMError.NOT_SUPPORTED;
					case JNI_DRM_API_USAGE_EXPIRED: 			return DRMError.API_USAGE_EXPIRED;
					case JNI_DRM_DEVICE_NOT_TIED: 				return DRMError.DEVICE_NOT_TIED;
					case JNI_DRM_RAD_PARSE_FAILED:				return DRMError.RAD_PARSE_ERROR;
					case JNI_DRM_DATABASE_KEY_MISMATCH: 		return DRMError.DRM_DATABASE_KEY_MISMATCH;
					case JNI_DRM_NOT_FOUND: 					return DRMError.RAD_PAYLOAD_NOT_FOUND;
					case JNI_DAAND_MEDIA_PARSE_ERROR: 			return DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR;
					case JNI_DAAND_IO_HTTP_NOT_FOUND: 			return DRMError.IO_HTTP_ERROR_NOT_FOUND;
					case JNI_DRM_OS_NOT_SUPPORTED: 				return DRMError.OS_NOT_SUPPORTED;
					// Listed codes with no case here, such as JNI_DRM_FAILURE or
					// JNI_DRM_BUFFER_TOO_SMALL, become GENERAL_DRM_ERROR.
					default: return DRMError.GENERAL_DRM_ERROR;
				}
			}
		}
		throw new IllegalArgumentException("Unrecognised native error code: "+errorCode);
	}

}
