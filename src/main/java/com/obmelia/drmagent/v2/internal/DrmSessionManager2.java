/*
 * Wraps one Android MediaDrm instance and at most one open session, with every session call
 * guarded by a single reentrant lock. Callers open a session, either directly or through
 * getLicenseChallenge, send the challenge to a license server, then pass the server's reply to
 * installLicense. closeSession ends the session and replaces the MediaDrm with a new instance so
 * the manager can be used again. The key identifier stored at open time is what getRightsType
 * checks.
 */
package com.obmelia.drmagent.v2.internal;

import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.DRMRights;
import com.obmelia.drmagent.v2.InstallEntitlementResponse;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;

import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Responsible for managing the DRM session life cycle using Android APIs.
 */
public class DrmSessionManager2 {
	
	private static final String logTag = "c";

	private MediaDrm mediaDrm = null;
	private Lock lock = new ReentrantLock();
	private String keyId = null;
	private byte[] sessionId = null;
	
	public DrmSessionManager2(){
		// Building the MediaDrm in the constructor means a device that cannot create it fails here
		// with a NOT_SUPPORTED DRMAgentException.
		initMediaDrm();
	}
	
	private void initMediaDrm() {
		try{
			// The UUID selects the DRM scheme, and any failure from the MediaDrm constructor is
			// wrapped as NOT_SUPPORTED.
			mediaDrm = new MediaDrm(UUID.fromString("9A04F079-9840-4286-AB92-E65BE0885F95"));
			DRMAgentLogger.d(logTag, "Android media DRM created");
		}catch(Exception e){
			throw new DRMAgentException("Unsupported feature: " + e.getMessage(), DRMError.NOT_SUPPORTED, e);
		}
	}
	
	public final byte[] openSession(String keyId){
		try{
			lock.lock();
			// Once a session is open, later calls return the same session id and keep the first
			// key id, ignoring the one passed in.
			if(sessionId == null){
				this.keyId = keyId;
				sessionId = mediaDrm.openSession();
				DRMAgentLogger.d(logTag, "Android media DRM session created for key identifier: "+ this.keyId);
			}
			return sessionId;
		}catch(Exception e){
			throw new DRMAgentException("Unexpected error: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
		}finally{
			lock.unlock();
		}
	}
	
	
	public final byte[] getLicenseChallenge(String keyId, byte[] pssh, String mimeType) throws NotProvisionedException{
		try{
			lock.lock();
			DRMAgentLogger.d(logTag, "Generating license challenge for key identifier: " + keyId);
			
			// openSession takes the same lock again, which works only because the lock is
			// reentrant; the request is for a streaming key with no optional parameters.
			byte[] challenge = mediaDrm.getKeyRequest(openSession(keyId), pssh, mimeType, MediaDrm.KEY_TYPE_STREAMING, null).getData();
			DRMAgentLogger.d(logTag, "License challenge generated for key identifier: " + keyId);
			return challenge;
		}finally{
			lock.unlock();
		}
	}

	
	public final InstallEntitlementResponse installLicense(byte[] licenseData) throws NotProvisionedException, DeniedByServerException{
		try{
			lock.lock();
			// Uses the session from the last openSession, so the license data must answer a
			// challenge made for that session.
			mediaDrm.provideKeyResponse(sessionId, licenseData);
			DRMAgentLogger.d(logTag, "License installed for key identifier: "+ this.keyId);
			
			InstallEntitlementResponse installEntitlementResponse = new InstallEntitlementResponse();
			installEntitlementResponse.setInstallEntitlementResponseType(InstallEntitlementResponse.InstallEntitlementResponseType.SUCCESS);
			return installEntitlementResponse;
		}finally{
			lock.unlock();
		}
	}
	
	public final DRMRights.DRMRightsType getRightsType(String _keyId){
		try{
			lock.lock();
			// Returns VALID as soon as a session was opened for this key id, whether or not a
			// license was installed; any other id, or no open session, gives RIGHTS_ON_DEMAND.
			return (this.keyId != null && this.keyId.equals(_keyId)) ? DRMRights.DRMRightsType.VALID : DRMRights.DRMRightsType.RIGHTS_ON_DEMAND;
		}finally{
			lock.unlock();
		}
	}
	
	private void releaseMediaDrm() {
		try{
			mediaDrm.release();
			DRMAgentLogger.d(logTag, "Android media DRM released");
		}catch(Exception e){
			throw new DRMAgentException("Unsupported feature: " + e.getMessage(), DRMError.NOT_SUPPORTED, e);
		}
	}
	
	public final void closeSession(){
		try{
			lock.lock();
			mediaDrm.closeSession(sessionId);
			DRMAgentLogger.d(logTag, "Android media DRM session closed for key identifier: "+ this.keyId);
			
			// Recreating the MediaDrm gives the next openSession a new instance, and the fields
			// are cleared only if the close, release and re-creation all succeed.
			releaseMediaDrm();
			initMediaDrm();
			
			sessionId = null;
			keyId = null;
			
		}catch(Exception e){
			throw new DRMAgentException("Unsupported operation: " + e.getMessage(), DRMError.NOT_SUPPORTED, e);
		}
		finally{
			lock.unlock();
		}
	}
	
	public final void release(){
		// Unlike closeSession, this does not take the lock or create a new MediaDrm.
		releaseMediaDrm();
	}
}
