package com.evtetec.data.analytics.builders.events;

import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.util.Arrays;

/**
 * Builder for navigation events in an application.
 *
 * @see com.evtetec.data.analytics.builders.CTOBuilder
 */
public class NavigationActionBuilder extends CTOBuilder {

    /**
     * Default Constructor used to force developers to use the Builder using the Analytics Manager API.
     */
    private NavigationActionBuilder() {
        super();
        eventType = EventType.NAVIGATION_ACTION;
    }

    /**
     * Creates and return the Navigation Builder object.
     *
     * @param navigationButtonPressed  the button pressed to trigger the navigation.
     * @param navigationFromLocation   current location of app e.g. screen and/or page.
     * @param navigationFromPageIdSource  The source of the from page id (e.g. ima.js, native app, etc.)
     * @param navigationToLocation     The screen and/or page the user is navigating to.
     * @return NavigationActionBuilder object that was created.
     */
    public static NavigationActionBuilder createNavigationActionBuilder(String navigationButtonPressed,
            String navigationFromLocation, String navigationFromPageIdSource, String navigationToLocation) {
        NavigationActionBuilder navigationActionBuilder = new NavigationActionBuilder();
        try {
            // All four values are required. putVal throws on the first null or empty one, and the
            // builder is discarded.
            navigationActionBuilder.putVal("nbp", navigationButtonPressed);
            navigationActionBuilder.putVal("nfl", navigationFromLocation);
            navigationActionBuilder.putVal("fpids", navigationFromPageIdSource);
            navigationActionBuilder.putVal("ntl", navigationToLocation);
            return navigationActionBuilder;
        } catch (CTOException e) {
            // The logged names are short forms rather than the parameter names, but they follow
            // the same order as the values.
            navigationActionBuilder.logInvalidParameters(
                    Arrays.asList("buttonPressed", "fromLocation", "fromPageIdSource", "toLocation"),
                    Arrays.asList(navigationButtonPressed, navigationFromLocation, navigationFromPageIdSource, navigationToLocation));
            return null;
        }
    }

    /**
     * Name of the navigation module/menu displaying the nav items.
     *
     * @param navigationModule Name of the navigation module/menu displaying the nav items.
     */
    public void setNavigationModule(String navigationModule) {
        // The module setters are optional and independent. An empty string is stored, and a null
        // is dropped when building.
        putOptionalVal("nm", navigationModule);
    }

    /**
     * Identifies the type of navigation module/menu displaying the nav items.
     *
     * @param navigationModuleType Identifies the type of navigation module/menu displaying the nav items.
     */
    public void setNavigationModuleType(String navigationModuleType) {
        putOptionalVal("nmt", navigationModuleType);
    }

    /**
     * Further information regarding the type of navigation module/menu displaying the nav items.
     *
     * @param navigationModuleTypeDetail Further information regarding the type of navigation module.
     */
    public void setNavigationModuleTypeDetail(String navigationModuleTypeDetail) {
        putOptionalVal("nmtd", navigationModuleTypeDetail);
    }

    /**
     * Describes the type of navigation that is going to occur (side or back).
     *
     * @param navigationType Describes the type of navigation that is going to occur (side or back).
     */
    public void setNavigationType(String navigationType) {
        // Calling this again replaces the earlier type, since the map keeps one value per key.
        putOptionalVal("nt", navigationType);
    }
}
