/*
 * Collects a flex analytics event from one message and up to eight free-text fields, each stored
 * under a short key ("m", "t1" to "t8") through the inherited putOptionalVal. The constructor is
 * private, so instances come only from the static factory, and each one is tagged with eventType
 * GLOBAL_FLEX before any setter runs.
 */
package com.evtetec.data.analytics.builders.global;

import com.evtetec.data.analytics.builders.BuilderHelper;
import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;

public class GlobalFlexDataBuilder extends CTOBuilder {

    private GlobalFlexDataBuilder() {
        this.eventType = EventType.GLOBAL_FLEX;
    }

    public static GlobalFlexDataBuilder createGlobalFlexDataBuilder() {
        return new GlobalFlexDataBuilder();
    }

    /**
     * The setters can be called in any order and more than once, and each one writes its own key.
     * Unlike the media factories, nothing here catches a CTOException.
     */
    public void setMessage(String message) {
       this.putOptionalVal("m", message);
    }

    public void setField1 (String field) {
        this.putOptionalVal("t1", field);
    }

    public void setField2 (String field) {
        this.putOptionalVal("t2", field);
    }

    public void setField3 (String field) {
        this.putOptionalVal("t3", field);
    }

    public void setField4 (String field) {
        this.putOptionalVal("t4", field);
    }

    public void setField5 (String field) {
        this.putOptionalVal("t5", field);
    }

    public void setField6 (String field) {
        this.putOptionalVal("t6", field);
    }

    public void setField7 (String field) {
        this.putOptionalVal("t7", field);
    }

    public void setField8 (String field) {
        this.putOptionalVal("t8", field);
    }

    @Override
    public String build(BuilderHelper helper) {
        return null;
    }
}
