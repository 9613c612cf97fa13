/*
 * Builds a review analytics event. The factory stores the asset id and three review values as
 * required keys, returning null if any write throws. A free-text detail can be added afterwards
 * through the optional setter.
 */
package com.evtetec.data.analytics.builders.events;

import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.util.Arrays;

public class ReviewActionBuilder extends CTOBuilder {
    
    private ReviewActionBuilder() {
        super();
        this.eventType = EventType.REVIEW_ACTION;
    }
    
    /**
     * The four required values are written in order "id", "rety", "resc", "regr". A CTOException
     * at any point abandons the builder.
     */
    public static ReviewActionBuilder createReviewActionBuilder(String assetId, String reviewType, String reviewScale, String reviewGrade) {
        ReviewActionBuilder reviewActionBuilder = new ReviewActionBuilder();
        
        try {
            reviewActionBuilder.putVal("id", assetId);
            reviewActionBuilder.putVal("rety", reviewType);
            reviewActionBuilder.putVal("resc", reviewScale);
            reviewActionBuilder.putVal("regr", reviewGrade);
        } catch (CTOException e) {
            reviewActionBuilder.logInvalidParameters(Arrays.asList("assetId", "reviewType", "reviewScale", "reviewGrade"),
                                                     Arrays.asList(assetId, reviewType, reviewScale, reviewGrade));
            return null;
        }
        return reviewActionBuilder;
    }
    
    /**
     * Optional key, so it can be set after creation or left out.
     */
    public void setReviewDetail(String reviewDetail) {
        putOptionalVal("rede", reviewDetail);
    }
}
