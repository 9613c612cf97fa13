/*
 * Builds a social-action analytics event. The factory writes seven required values, including the
 * other-account list and its count as separate inputs, and returns null after logging if any write
 * throws. A message can be added afterwards through the optional setter.
 */
package com.evtetec.data.analytics.builders.events;

import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.util.Arrays;

public class SocialActionBuilder extends CTOBuilder {

    private SocialActionBuilder() {
        super();
        this.eventType = EventType.SOCIAL_ACTION;
    }
    
    /**
     * The account list and the account count are stored independently. Nothing here checks that
     * the count matches the list, so a caller passing three accounts with a count of 2 gets both
     * as given.
     */
    public static SocialActionBuilder createSocialActionBuilder(String socialOtherAccountList, String socialSenderReceiver, String socialInviteId, String socialContext,
                                                         String socialAction, String socialText, Integer socialOtherAccountCount) {
        SocialActionBuilder socialActionBuilder = new SocialActionBuilder();
                
        try {
            socialActionBuilder.putVal("oal", socialOtherAccountList);
            socialActionBuilder.putVal("sr", socialSenderReceiver );
            socialActionBuilder.putVal("iid", socialInviteId);
            socialActionBuilder.putVal("c", socialContext);
            socialActionBuilder.putVal("a", socialAction);
            socialActionBuilder.putVal("t", socialText);
            socialActionBuilder.putVal("oac", socialOtherAccountCount);
        } catch (CTOException e) {
            // Seven labels pair by index with the seven values, in the same order the keys were
            // written.
            socialActionBuilder.logInvalidParameters(Arrays.asList("socialOtherAccountList", "socialSenderReceiver", "socialInviteId", "socialContext",
                                                                   "socialAction", "socialText", "socialOtherAccountCount"),
                                                     Arrays.asList(socialOtherAccountList, socialSenderReceiver, socialInviteId, socialContext, 
                                                             socialAction, socialText, socialOtherAccountCount));
            return null;
        }
        return socialActionBuilder;
    }
    
    /**
     * Optional, so it can be omitted without affecting the required keys.
     */
    public void setSocialMessage(String socialMessage) {
        putOptionalVal("m", socialMessage);
    }
}
