/*
 * Builds an internal-search analytics event. The factory writes seven required values, covering
 * identifiers, keywords, action, location and result count. On any CTOException it logs every
 * input and returns null. An extra detail string can be attached later through the only optional
 * setter.
 */
package com.evtetec.data.analytics.builders.events;

import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.util.Arrays;

public class SearchActionBuilder extends CTOBuilder {
    
    private SearchActionBuilder() {
        super();
        this.eventType = EventType.INTERNAL_SEARCH_ACTION;
    }

    /**
     * The typed keyword and the searched keyword are separate inputs stored under different keys.
     * Passing the same string for both is allowed, and each still gets its own entry.
     */
    public static SearchActionBuilder createSearchActionBuilder(String searchId, String searchType, String searchKeywordTyped, String searchKeywordSearched,
                                                          String searchAction, String searchLocation, Integer searchNumberOfResults) {
        SearchActionBuilder searchActionBuilder = new SearchActionBuilder();
        
        try {
            searchActionBuilder.putVal("id", searchId);
            searchActionBuilder.putVal("st", searchType);
            searchActionBuilder.putVal("skt", searchKeywordTyped);
            searchActionBuilder.putVal("sks", searchKeywordSearched);
            searchActionBuilder.putVal("sa", searchAction);
            searchActionBuilder.putVal("sl", searchLocation);
            searchActionBuilder.putVal("nor", searchNumberOfResults);
        } catch (CTOException e) {
            // All seven inputs are logged, including those already stored before the failure, so
            // the log shows the full call.
            searchActionBuilder.logInvalidParameters(Arrays.asList("searchId", "searchType", "searchKeywordTyped", "searchKeywordSearched",
                                                                   "searchAction", "searchLocation", "searchNumberOfResults"),
                                                     Arrays.asList(searchId, searchType, searchKeywordTyped, searchKeywordSearched, searchAction,
                                                             searchLocation, searchNumberOfResults));
            return null;
        }
        return searchActionBuilder;
    }
    
    /**
     * Uses putOptionalVal, so no exception reaches the caller here.
     */
    public void setSearchActionDetail(String searchActionDetail) {
        putOptionalVal("sad", searchActionDetail);
    }
}
