/*
 * Builds a test-impression event from a test name, an integer control value and a variant. All
 * three are required, and a CTOException from any putVal leads to logging and a null result.
 */
package com.evtetec.data.analytics.builders.events;

import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.util.Arrays;

public class TestImpressionBuilder extends CTOBuilder {
    
    private TestImpressionBuilder() {
        super();
        this.eventType = EventType.TEST_IMPRESSION;
    }
    
    /**
     * Writes "t", "c", "v" in that order. If "c" throws, the variant is never stored and the
     * builder is discarded.
     */
    public static TestImpressionBuilder createTestImpressionBuilder(String testImpressionTest, Integer testImpressionControl, String testImpressionVariant) {
        TestImpressionBuilder testImpressionBuilder = new TestImpressionBuilder();
                
        try {
            testImpressionBuilder.putVal("t", testImpressionTest);
            testImpressionBuilder.putVal("c", testImpressionControl);
            testImpressionBuilder.putVal("v", testImpressionVariant);
        } catch (CTOException e) {
            // Logs all three inputs by name, so a caller can see which combination was rejected.
            testImpressionBuilder.logInvalidParameters(Arrays.asList("testImpressionTest", "testImpressionControl", "testImpressionVariant"),
                                                       Arrays.asList(testImpressionTest, testImpressionControl, testImpressionVariant));
            return null;
        }
        return testImpressionBuilder;
    }

}
