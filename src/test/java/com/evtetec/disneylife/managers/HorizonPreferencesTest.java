/*
 * Checks that HorizonPreferences keeps email and name in a SecurePreferences store whose backing
 * SharedPreferences file holds neither the plain value nor the plain key "email", and that only a
 * store opened with the same key and flags reads them back. It also checks that the older store
 * name round-trips a value through a fresh instance and that clear removes it.
 */
package com.evtetec.disneylife.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtetec.disneylife.framework.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HorizonPreferencesTest {

    @Test
    public void personalDataIsKeptEncryptedAndOnlyTheStoresKeyReadsIt() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences plain = context.getSharedPreferences("HORIZON_PREFS", Context.MODE_PRIVATE);
        // The same file name is reopened below with a different key, and with a false fourth
        // argument, to show that those stores read nothing.
        SecurePreferences secure = new SecurePreferences(context, "HORIZON_PREFS_SECURE_2", "key-1", true, true);
        HorizonPreferences preferences = new HorizonPreferences(plain, secure);

        preferences.setEmail("guest@example.org");
        preferences.setUserName("Ada", "Lovelace");

        assertEquals("guest@example.org", preferences.getEmail());
        assertEquals("Lovelace", preferences.getUserLastName());
        SharedPreferences file = context.getSharedPreferences("HORIZON_PREFS_SECURE_2", Context.MODE_PRIVATE);
        // Scanning the raw map shows the email value is not stored as plain text.
        assertFalse(file.getAll().toString().contains("guest@example.org"));
        assertFalse(file.getAll().containsKey("email"));
        // The old store (fixed IV) and another key read nothing of it.
        assertNull(new SecurePreferences(context, "HORIZON_PREFS_SECURE_2", "key-2", true, true).getString("email"));
        assertNull(new SecurePreferences(context, "HORIZON_PREFS_SECURE_2", "key-1", false, true).getString("email"));

        // A different file name with a false last flag; reading through a new instance shows the
        // value lives in the file, not only in the object.
        SecurePreferences old = new SecurePreferences(context, "HORIZON_PREFS_SECURE", "key-0", true, false);
        old.put("first_name", "Grace");
        assertEquals("Grace", new SecurePreferences(context, "HORIZON_PREFS_SECURE", "key-0", true, false).getString("first_name"));
        old.clear();
        assertNull(old.getString("first_name"));
    }
}
