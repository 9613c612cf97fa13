package com.evtetec.disneylife.views.fragments;

import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.analytics.CTOPageIdSource;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;

/**
 * This version of BaseFragment is designed to implement analytics page tracking in a common way.
 * Fragments inheriting from this class should override getFragmentName(), getAnalyticsPageName()
 * and handleBackPressed() as needed.
 *
 * Fragments derived from this class should override getAnalyticsPageName() to set the page name key.
 * Page navigation is always tracked with the "not-set" coreId.
 */
public abstract class BaseAnalyticsFragment extends BaseFragment {
    private static final String DEFAULT_COREID = "not-set";

    /**
     * Stays Unknown until setPIDS is called. ContentPageFragment treats Unknown as Product.
     */
    private CTOPageIdSource _pids = CTOPageIdSource.Unknown;

    protected HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    @Override
    public void onResume() {
        super.onResume();

        // Runs after super.onResume, so BaseFragment has already pushed the header. Subclasses
        // that track once their data arrives return false from logAnalyticsOnResume to avoid a
        // second page-nav event.
        if(logAnalyticsOnResume()) {
            trackAnalyticsPageNav(getOmnitureAnalyticsPageName(), getAnalyticsPageName(), getAnalyticsPageSource());
        }
        Log.i(getFragmentName(), "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(getFragmentName(), "onPause");
    }

    /**
     * Used as the log tag for the lifecycle messages.
     */
    public abstract String getFragmentName();

    /**
     * @return the page name to reference in metadata
     */
    @SuppressWarnings("unused")
    protected String getAnalyticsPageName() {
        return this.getClass().getSimpleName();
    }

    protected String getOmnitureAnalyticsPageName() {
        return this.getClass().getSimpleName();
    }

    /**
     * @return the default CTOPageIdSource associated with this fragment.
     */
    protected CTOPageIdSource getAnalyticsPageSource() {
        return _pids;
    }

    /**
     * Sets the CTOPageIdSource for this tracking instance.
     */
    public void setPIDS (CTOPageIdSource pids) {
        _pids = pids;
    }

    protected void trackAnalyticsPageNav(String omniturePageName, String pageName, CTOPageIdSource sourceType) {
        // Without an explicit content name, the page name is reused and the content type is
        // reported as Unknown.
        trackAnalyticsPageNav(omniturePageName, pageName, sourceType, pageName, ModuleContentType.Unknown);
    }

    protected void trackAnalyticsPageNav(String omniturePageName, String pageName, CTOPageIdSource sourceType, String contentName, ModuleContentType moduleContentType) {
        trackAnalyticsPageNav(omniturePageName, pageName, sourceType, contentName, moduleContentType.getName());
    }

    protected void trackAnalyticsPageNav(String omniturePageName, String pageName, CTOPageIdSource sourceType, String contentName, String moduleContentType) {

        // Every overload ends here, so all page-nav events go through the analytics manager with
        // the same coreId.
        horizonApp.getAnalyticsManager().trackFragmentPageNav(omniturePageName, pageName, sourceType, DEFAULT_COREID, contentName, moduleContentType);
    }

    protected String getAnalyticsCoreId() {
        return DEFAULT_COREID;
    }

    protected boolean logAnalyticsOnResume() {
        return true;
    }
}
