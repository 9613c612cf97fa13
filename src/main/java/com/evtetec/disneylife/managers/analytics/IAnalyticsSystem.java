/*
 * Lifecycle contract for analytics providers: init with the application context, then pause and
 * resume.
 */
package com.evtetec.disneylife.managers.analytics;

import android.content.Context;

public interface IAnalyticsSystem {
    void init(Context applicationContext);
    void pause();
    void resume();
}
