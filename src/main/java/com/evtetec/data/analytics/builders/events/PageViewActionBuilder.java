/*
 * Builds a page-view analytics event. The factory fixes the event type, stores four required
 * values through putVal and hands back the builder only if every write succeeds. The optional
 * setters can then add keys through putOptionalVal. A caller must null-check the factory result
 * before calling any setter.
 */
package com.evtetec.data.analytics.builders.events;

import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.util.Arrays;

public class PageViewActionBuilder extends CTOBuilder {

    /**
     * Private, so every instance comes from the factory with its event type already set.
     */
    private PageViewActionBuilder() {
        super();
        this.eventType = EventType.PAGE_VIEW;
    }
    
    public static PageViewActionBuilder createPageViewActionBuilder(String pageViewId, String pageViewIdSource, String pageViewLocation, Integer pageViewZAxis) {
        PageViewActionBuilder pageViewActionBuilder = new PageViewActionBuilder();
                
        try {
            pageViewActionBuilder.putVal("pid", pageViewId);
            pageViewActionBuilder.putVal("pids", pageViewIdSource);
            pageViewActionBuilder.putVal("l", pageViewLocation);
            pageViewActionBuilder.putVal("z", pageViewZAxis);
        
        } catch (CTOException e) {
            // Labels and values are logged as two lists matched by position. Returning null keeps
            // a partly filled builder from reaching the caller.
            pageViewActionBuilder.logInvalidParameters(Arrays.asList("pageViewId", "pageViewIdSource", "pageViewLocation", "pageViewZAxis"),
                                                       Arrays.asList(pageViewId, pageViewIdSource, pageViewLocation, pageViewZAxis));
            return null;
        }
        return pageViewActionBuilder;
    }
    
    public void setPageViewPreviousLocation(String pageViewPreviousLocation) {
        putOptionalVal("pl", pageViewPreviousLocation);
    }
    
    public void setPageViewContentType(String pageViewContentType) {
        putOptionalVal("ct", pageViewContentType);
    }
    
    public void setPageViewContext(String pageViewContext) {
        putOptionalVal("cst", pageViewContext);
    }
}
