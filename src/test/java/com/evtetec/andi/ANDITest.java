/*
 * Checks that the device id from ANDI.createInstance stays the same after the static instance is
 * cleared to simulate a process restart. It also checks that getInstance returns the same dandi as
 * the instance just created.
 */
package com.evtetec.andi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ANDITest {

    /** A new process: the instance is gone, the stored registry stays. */
    private static void restart() throws Exception {
        // Reflection clears the private static andiInstance, so the next createInstance has to
        // build a new object.
        Field instance = ANDI.class.getDeclaredField("andiInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void theDeviceIdIsCreatedOnceAndKeptAcrossRestarts() throws Exception {
        restart();
        String deviceId = ANDI.createInstance(RuntimeEnvironment.getApplication()).andid();
        assertNotNull(deviceId);

        restart();
        ANDIApi again = ANDI.createInstance(RuntimeEnvironment.getApplication());
        assertEquals(deviceId, again.andid());
        assertEquals(again.dandi(), ANDI.getInstance().dandi());
    }
}
