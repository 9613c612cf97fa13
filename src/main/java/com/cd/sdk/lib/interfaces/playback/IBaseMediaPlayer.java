/*
 * Declares what the player presenter needs from its screen: a Context, a way to run work on the UI
 * thread, a busy indicator, a language icon switch and four error displays.
 */
package com.cd.sdk.lib.interfaces.playback;

import android.content.Context;

/**
 * The player screen as its presenter sees it.
 */
public interface IBaseMediaPlayer {
    Context getContext();

    void executeOnUiThread(Runnable runnable);

    void showProcessing(boolean show);

    void setLanguageIconVisibility(boolean visibility);

    void showUnknownError();

    void showNetworkConnectionError();

    void showMaintenanceError();

    void showTechnicalDifficultiesError();
}
