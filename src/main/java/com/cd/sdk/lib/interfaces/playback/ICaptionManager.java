/*
 * Declares a cancelable caption loader. The listener is given with each loadCaptions call and
 * hears of full, partial or failed loading, or of cancellation; only full and partial loads pass
 * captions.
 */
package com.cd.sdk.lib.interfaces.playback;

import com.cd.sdk.lib.interfaces.ICancelable;
import com.cd.sdk.lib.models.playback.SideloadedCaption;

import java.util.List;

/**
 * Fetches sideloaded captions and reports to its IListener.
 */
public interface ICaptionManager extends ICancelable {
    void loadCaptions(IListener listener, List<SideloadedCaption> captions);

    interface IListener {
        void onCaptionsLoaded(List<SideloadedCaption> captions);

        void onCaptionsPartiallyLoaded(List<SideloadedCaption> captions);

        void onCaptionsLoadFailed();

        void onCancelled();
    }
}
