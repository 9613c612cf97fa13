package com.evtetec.id.android.localization;

import com.android.volley.VolleyError;

/**
 * Told when the site configuration and localized strings have loaded, or failed to.
 */
public interface SiteConfigLoadListener {
    void configLoadComplete();

    void configLoadError(VolleyError error);
}
