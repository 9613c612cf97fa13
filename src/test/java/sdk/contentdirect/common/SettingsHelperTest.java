/*
 * Checks that the SettingsHelper singleton keeps integer lists in their saved order, reads a saved
 * empty list back as empty, and returns null for a boolean that was never saved.
 */
package sdk.contentdirect.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsHelperTest {

    @Test
    public void integerListsAndBooleansRoundTripThroughThePreferences() {
        SettingsHelper settings = SettingsHelper.getInstance(RuntimeEnvironment.getApplication());
        settings.save("ids", Arrays.asList(3, 1, 2));
        assertEquals(Arrays.asList(3, 1, 2), settings.loadIntegerList("ids"));
        settings.save("ids", Collections.<Integer>emptyList());
        assertEquals(Collections.emptyList(), settings.loadIntegerList("ids"));
        // The loadBoolean result is null, not false, so callers can tell an unset key from a saved
        // false.
        assertNull(settings.loadBoolean("wifiOnly"));
    }
}
