package com.evtetec.disneylife.managers;

import com.evtetec.disneylife.views.fragments.BaseFragment;

import java.util.ArrayList;

/**
 * Class that monitors the stack of fragments and provides information on
 * navigation.
 */
public final class NavigationManager {

    /* Private ctor */
    private NavigationManager() {
    }
    
    /* Stack for fragments */
    private static ArrayList<BaseFragment> currentFragments = new ArrayList<BaseFragment>();

    /* Listeners for side menu toggle */
    private static ArrayList<ISideMenuToggleListener> sideMenuToggleListeners = new ArrayList<NavigationManager.ISideMenuToggleListener>();

    /* Listeners for search navigation */
    private static ArrayList<ISearchNavigationListener> searchNavigationListeners = new ArrayList<NavigationManager.ISearchNavigationListener>();

    /* Listeners for page changed */
    private static ArrayList<IPageChangedListener> pageChangeListeners = new ArrayList<IPageChangedListener>();

    /**
     * Callback for when fragment opens
     * 
     * @param fragment
     *            fragment that opens / comes on screen
     */
    public static void fragmentOpened(BaseFragment fragment) {
        // Appends to the end, so the newest open fragment is always the last entry. A fragment
        // opened twice is listed twice.
        currentFragments.add(fragment);
    }

    /**
     * Callback for when fragment navigates off
     * 
     * @param fragment
     *            fragment that closed
     */
    public static void fragmentClosed(BaseFragment fragment) {
        // Removes only the first matching entry. A fragment opened twice stays listed until it is
        // closed twice.
        currentFragments.remove(fragment);
    }

    /* Getters / Setters */
    public static int getFragmentStackCount() {
        return (currentFragments == null ? 0 : currentFragments.size());
    }

    /**
     * Returns the most recently opened fragment that has not been closed, or null when none are
     * open.
     */
    public static BaseFragment getCurrentFragment() {
        if (currentFragments.size() > 0) {
            return currentFragments.get(currentFragments.size() - 1);
        }

        return null;
    }

    /**
     * Adds listener for side menu toggle state
     * 
     * @param listener
     *            listener to add
     */
    public static void addSideMenuToggleListener(ISideMenuToggleListener listener) {
        // Repeated adds are ignored, so each listener gets one call per toggle.
        if (!sideMenuToggleListeners.contains(listener)) {
            sideMenuToggleListeners.add(listener);
        }
    }

    /**
     * Removes listener for side menu toggle state
     * 
     * @param listener
     *            listener to remove
     */
    public static void removeSideMenuToggleListener(ISideMenuToggleListener listener) {
        if (sideMenuToggleListeners.contains(listener)) {
            sideMenuToggleListeners.remove(listener);
        }
    }

    /**
     * Invokes all listeners from side menu toggle events
     * 
     * @param newState
     *            new state of the side menu
     */
    public static void invokeSideMenuToggleListeners(boolean newState) {
        // Null entries are taken out of the list instead of being called.
        for (int index = 0; index < sideMenuToggleListeners.size(); index++) {
            if (sideMenuToggleListeners.get(index) != null) {
                sideMenuToggleListeners.get(index).onSideMenuToggle(newState);
            } else {
                removeSideMenuToggleListener(sideMenuToggleListeners.get(index));
                index--;
            }
        }
    }

    /**
     * Adds listener for search navigation state
     * 
     * @param listener
     *            listener to add
     */
    public static void addSearchNavigationListener(ISearchNavigationListener listener) {
        if (!searchNavigationListeners.contains(listener)) {
            searchNavigationListeners.add(listener);
        }
    }

    /**
     * Removes listener for search navigation state
     * 
     * @param listener
     *            listener to remove
     */
    public static void removeSearchNavigationListener(ISearchNavigationListener listener) {
        if (searchNavigationListeners.contains(listener)) {
            searchNavigationListeners.remove(listener);
        }
    }

    /**
     * Invokes all listeners from search navigation state changes
     */
    public static void invokeSearchExitListeners() {
        // Null entries are taken out of the list instead of being called.
        for (int index = 0; index < searchNavigationListeners.size(); index++) {
            if (searchNavigationListeners.get(index) != null) {
                searchNavigationListeners.get(index).onSearchExited();
            } else {
                removeSearchNavigationListener(searchNavigationListeners.get(index));
                index--;
            }
        }
    }

    /**
     * Unlike the other add methods, this one has no duplicate check. A listener added twice is
     * called twice per page change and needs two removals.
     */
    public static void addPageChangeListner(IPageChangedListener listener) {
        pageChangeListeners.add(listener);
    }

    public static void removePageChangedListener(IPageChangedListener listener) {
        pageChangeListeners.remove(listener);
    }

    public static void invokePageChangedListeners(BaseFragment origin, String newArgs) {
        for (int index = 0; index < pageChangeListeners.size(); index++) {
            IPageChangedListener listener = pageChangeListeners.get(index);
            if (listener != null) {
                listener.onPageChanged(origin, newArgs);
            } else {
                removePageChangedListener(listener);
                // Removal shifts the later entries down one slot, so stepping back makes the entry
                // now at this index get visited.
                index--;
            }
        }
    }

    /* Side menu listener */
    public interface ISideMenuToggleListener {
        void onSideMenuToggle(boolean newState);
    }

    /* Search navigation listener */
    public interface ISearchNavigationListener {
        void onSearchExited();
    }

    /* Page changed listener */
    public interface IPageChangedListener {
        void onPageChanged(BaseFragment origin, String newArgs);
    }
}
