/*
 * Builds a state event holding up to two string and three integer slots. Every slot is set through
 * an optional setter, so any subset can be filled.
 */
package com.evtetec.data.analytics.builders.events;

import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;

public class StateBuilder extends CTOBuilder {
    
    private StateBuilder() {
        super();
        this.eventType = EventType.STATE;
    }
   
    /**
     * Has no required values, so this factory never returns null.
     */
    public static StateBuilder createStateBuilder() {
        return new StateBuilder();
    }
    
    public void setStringState1(String stringState1) {
        putOptionalVal("s1", stringState1);
    }
    
    public void setStringState2(String stringState2) {
        putOptionalVal("s2", stringState2);
    }
    
    /**
     * The numeric slots take boxed Integer values.
     */
    public void setNumericState1(Integer numericState1) {
        putOptionalVal("n1", numericState1);
    }
    
    public void setNumericState2(Integer numericState2) {
        putOptionalVal("n2", numericState2);
    }
    
    public void setNumericState3(Integer numericState3) {
        putOptionalVal("n3", numericState3);
    }

}
