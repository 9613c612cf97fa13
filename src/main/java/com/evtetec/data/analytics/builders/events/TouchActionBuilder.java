/*
 * Builds a touch-action event recording the screen name, orientation, width, height and the x and
 * y of the touch. All six are required, and a failing putVal gives null after the inputs are
 * logged.
 */
package com.evtetec.data.analytics.builders.events;

import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.util.Arrays;

public class TouchActionBuilder extends CTOBuilder {
    private TouchActionBuilder() {
        super();
        this.eventType = EventType.TOUCH_ACTION;
    }
    
    /**
     * Dimensions and coordinates are passed as separate Integers and stored as given. Nothing here
     * checks that x lies within width or y within height.
     */
    public static TouchActionBuilder createTouchActionBuilder(String touchScreenName, String touchScreenOrientation, Integer touchScreenWidth, Integer touchScreenHeight, 
                                                              Integer touchScreenX, Integer touchScreenY) {
        TouchActionBuilder touchActionBuilder = new TouchActionBuilder();
        
        try {
            touchActionBuilder.putVal("scnm", touchScreenName);
            touchActionBuilder.putVal("sco", touchScreenOrientation);
            touchActionBuilder.putVal("w", touchScreenWidth);
            touchActionBuilder.putVal("h", touchScreenHeight);
            touchActionBuilder.putVal("x", touchScreenX);
            touchActionBuilder.putVal("y", touchScreenY);
        } catch (CTOException e) {
            // The logged labels use a shorter "screen…" form, paired by position with the six
            // values.
            touchActionBuilder.logInvalidParameters(Arrays.asList("screenName", "screenOrientation", "screenWidth", "screenHeight",
                                                                  "screenX", "screenY"),
                                                    Arrays.asList(touchScreenName, touchScreenOrientation, touchScreenWidth, 
                                                            touchScreenHeight, touchScreenX, touchScreenY));
            return null;
        }
        return touchActionBuilder;
    }
}
