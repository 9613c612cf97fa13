package com.obmelia.drmagent.v2.internal.exoplayer;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.os.Build;

import com.obmelia.android.exoplayer.mediacodec.MediaCodecRenderer;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

/**
 * Helper class which implements the {@link com.obmelia.android.exoplayer.mediacodec.MediaCodecRenderer.MediaCodecFacade }
 * to make it possible to decode the media data in the DRMAgent runtime library.
 */
public final class InsideMediaCodecFacade implements MediaCodecRenderer.MediaCodecFacade {

	/** The media codec. */
	private MediaCodec codec;
	
	/** The codec "nativeContext". */
	private long nativeContext = 0;
	
	/** The input buffers */
	private ByteBuffer[] inputBuffers;
	
	/** DRM content. */
	private DRMContentImpl content;
	
	/** A flag to determine whether we're handling a video codec or audio codec. */
	private boolean isVideoCodec;

	/**
	 * The constructor for the inside media codec facade.
	 * 
	 * @param content
	 *            the DRM content
	 */
	public InsideMediaCodecFacade(DRMContentImpl content) {
		this.content = content;
	}

	@Override
	public final void mediaCodecCreated(MediaCodec codec) {
		// Cache the codec
		try {
			this.codec = codec;
			// Starts as audio, so the codec stays audio below API 18 or when it reports no
			// supported types.
			this.isVideoCodec = false;
			
			// Determine if this is a video codec
			if (Build.VERSION.SDK_INT >= 18) {
				// getCodecInfo is only available on >= API 18
				
				MediaCodecInfo codecInfo = codec.getCodecInfo();
				String[] types = codecInfo.getSupportedTypes();
				
				if (types != null && types.length > 0) {
					// Only the first supported type decides; a codec whose first type begins with
					// "video/" is handled as video.
					this.isVideoCodec = types[0].startsWith("video/");
				}
			} 

			// Extract the codec native context through reflection
			Field f = codec.getClass().getDeclaredField("mNativeContext");
			// The field is private, so access has to be enabled before it can be read.
			f.setAccessible(true);
			
			try {
				// getInt throws IllegalArgumentException when the field is declared as a long,
				// which is the case the fallback below handles.
				nativeContext = f.getInt(codec);
			} catch (IllegalArgumentException e) {
				// Fall back to reading the field as a long
				DRMAgentLogger.e("InsideMediaCodecFacade", "Caught error while extracting media codex ptr, will attempt to use long method");
				nativeContext = f.getLong(codec);
			}
		} catch (Exception e) {
			DRMAgentLogger.e("InsideMediaCodecFacade", "Error while setting up codec details: " + e.getMessage(), e);
			// Any failure here, including a missing field, is reported as NOT_SUPPORTED instead of
			// leaving the codec without its native context.
			throw new DRMAgentException(e.getMessage(), DRMError.NOT_SUPPORTED, e);
		}
	}

	@Override
	public final ByteBuffer[] getInputBuffers() {
		// The array is cached because queueSecureInputBuffer indexes it by buffer index, so this
		// must be called before any secure queueing.
		inputBuffers = codec.getInputBuffers();
		return inputBuffers;
	}

	@Override
	public final void queueSecureInputBuffer(int index, int offset, MediaCodec.CryptoInfo info, long presentationTimeUs, int flags) {
		ByteBuffer temporaryInputBuffer = ExoplayerNativeBridge.getInputBuffer(info);
		
		try {
			int subSampleCount = ExoplayerNativeBridge.getSubsampleCount(info);
			long contentHandle = ExoplayerNativeBridge.getContentHandle(content);
			long daandHandle = DRMAgentNativeBridge.nativeResolveDaandContextHandle();
			
			// Queue the buffer ...
			ExoplayerNativeBridge.queueInputBuffer(codec, inputBuffers[index], daandHandle, contentHandle, info.key, temporaryInputBuffer, temporaryInputBuffer.limit(), index, offset, subSampleCount,
					presentationTimeUs, flags, isVideoCodec, content.isProtected(), content);
		} finally {
			// The pooled buffer is returned whether queueing succeeds or throws.
			ObjectPool.getByteBufferPool().release(temporaryInputBuffer);
		}
	}

	@Override
	public final void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
		// Clear samples go straight to the codec with no native processing.
		codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
	}
}
