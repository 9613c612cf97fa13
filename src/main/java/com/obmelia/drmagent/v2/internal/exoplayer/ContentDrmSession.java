/*
 * Connects a content object's license manager to the player's DRM interfaces, and serves as both
 * the session manager and the single session it hands out. acquireSession opens a license session
 * for the content's ID and wraps the returned session ID in a media crypto object. releaseSession
 * closes that session and resets to closed. The state field is shared by every method, and
 * getState can raise it to opened-with-keys at any time from the content's rights. getMediaCrypto
 * and requiresSecureDecoderComponent throw unless the state is opened, with or without keys.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import android.media.MediaCrypto;
import android.media.MediaCryptoException;
import android.os.Looper;

import com.obmelia.android.exoplayer.drm.DrmInitData;
import com.obmelia.android.exoplayer.drm.DrmSession;
import com.obmelia.android.exoplayer.drm.DrmSessionManager;
import com.obmelia.android.exoplayer.drm.ExoMediaCrypto;
import com.obmelia.android.exoplayer.drm.FrameworkMediaCrypto;
import com.obmelia.drmagent.v2.DRMMetaData;
import com.obmelia.drmagent.v2.DRMRights;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerConfig;
import com.obmelia.drmagent.v2.internal.util.Preconditions;

import java.util.UUID;

public class ContentDrmSession implements DrmSession, DrmSessionManager {
    private static final String logTag = "f";
    private DRMContentImpl content;
    /**
     * Holds one of the DrmSession STATE_ constants and starts closed; acquire, release and
     * getState all write it.
     */
    private int state;
    private Exception error;
    /**
     * sessionId is set by a successful openSession and cleared only by releaseSession.
     */
    private byte[] sessionId;
    private FrameworkMediaCrypto mediaCrypto;

    public ContentDrmSession(DRMContentImpl content) {
        this.content = content;
        this.state = STATE_CLOSED;
    }

    @Override
    public DrmSession acquireSession(Looper playbackLooper, DrmInitData drmInitData) {
        // Acquiring again while opened does nothing and returns this same object, so repeated
        // calls never open a second license session.
        if (state != STATE_OPENED && state != STATE_OPENED_WITH_KEYS) {
            state = STATE_OPENING;
            try {
                // Both fields must be cleared by a release before reopening; a failed check ends
                // in the catch below like any other failure.
                Preconditions.checkArgument(sessionId == null);
                Preconditions.checkArgument(mediaCrypto == null);
                sessionId = content.getLicenseManager().openSession(content.getMetaData(DRMMetaData.CONTENT_ID));
                mediaCrypto = new FrameworkMediaCrypto(new MediaCrypto(UUID.fromString("9A04F079-9840-4286-AB92-E65BE0885F95"), sessionId));
                state = STATE_OPENED;
            } catch (Exception e) {
                DRMAgentLogger.e(logTag, "Error opening content: " + e.getMessage(), e);
                // getState() may already have switched to opened with keys
                if (state != STATE_OPENED_WITH_KEYS) {
                    state = STATE_ERROR;
                }
                error = e;
            }
        }
        return this;
    }

    @Override
    public void releaseSession(DrmSession previousSession) {
        // Keyed on sessionId, so if openSession succeeded but the MediaCrypto constructor threw,
        // the license session is still closed here. If openSession itself failed, nothing changes
        // and the error state stays; previousSession is ignored.
        if (sessionId != null) {
            content.getLicenseManager().close();
            sessionId = null;
            mediaCrypto = null;
            state = STATE_CLOSED;
        }
    }

    @Override
    public int getState() {

        // Has a side effect: valid rights overwrite state with opened-with-keys whatever it was
        // before, including closed or error.
        if (content.getDRMRights().getDRMRightsType() == DRMRights.DRMRightsType.VALID) {
            state = STATE_OPENED_WITH_KEYS;
        }
        return state;
    }

    @Override
    public ExoMediaCrypto getMediaCrypto() {
        return resolveMediaCrypto();
    }

    private FrameworkMediaCrypto resolveMediaCrypto() {
        if (state != STATE_OPENED && state != STATE_OPENED_WITH_KEYS) {
            throw new IllegalStateException("Not opened or opened with keys");
        }
        FrameworkMediaCrypto toReturn = mediaCrypto;
        // With the flag read as false, each call builds a new MediaCrypto from the same session
        // ID; if that fails, the shared instance from acquire is returned instead. The cast
        // requires the stored setting to be a Boolean.
        if (!((Boolean) NativePlayerConfig.read(NativePlayerConfig.Settings.Flags.MEDIA_CRYPTO_RE_USE))) {
            DRMAgentLogger.d(logTag, "Media crypto re-use configured, will create a new media crypto on the fly");
            try {
                toReturn = new FrameworkMediaCrypto(new MediaCrypto(UUID.fromString("9A04F079-9840-4286-AB92-E65BE0885F95"), sessionId));
            } catch (MediaCryptoException mcae) {
                DRMAgentLogger.w(logTag, "Error while creating Framework Media Crypto: " + mcae.getMessage(), mcae);
            }
        }
        return toReturn;
    }

    @Override
    public Exception getError() {
        return error;
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public boolean requiresSecureDecoderComponent(String mimeType) {
        // Also checks mediaCrypto, because getState can report opened-with-keys after a failed
        // open that left mediaCrypto null.
        if ((state != STATE_OPENED && state != STATE_OPENED_WITH_KEYS) || mediaCrypto == null) {
            throw new IllegalStateException();
        }
        return mediaCrypto.requiresSecureDecoderComponent(mimeType);
    }
}
