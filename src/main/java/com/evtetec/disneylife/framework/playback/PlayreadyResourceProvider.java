package com.evtetec.disneylife.framework.playback;

import android.content.Context;

import com.cd.sdk.lib.interfaces.drm.IPlayreadyResourceProvider;
import com.evtetec.disneylife.R;

import java.io.InputStream;

/**
 * PlayreadyResourceProvider Singleton pattern
 */
public class PlayreadyResourceProvider implements IPlayreadyResourceProvider {
    // Private static Instance of PlayreadyResourceProvider -LAZY creation
    private static IPlayreadyResourceProvider mInstance = null;
    Context mContext = null;

    /**
     * Constructor
     *
     * @note : method variable 'context' hold this context
     */
    private PlayreadyResourceProvider(Context context) {
        mContext = context;
    }

    /**
     * Get Instance of PlayreadyResourceProvider , else, creates instance -- LAZY Loading
     */
    public static IPlayreadyResourceProvider getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PlayreadyResourceProvider(context);
        }

        return mInstance;
    }

    @Override
    public InputStream getPRPrivateKeyResource() {
        return mContext.getResources().openRawResource(R.raw.cd_pr_privatekey);

    }

    @Override
    public InputStream getPRCertificateResource() {
        return mContext.getResources().openRawResource(R.raw.cd_pr_certificate);
    }
}
