/*
 * Checks that AuthManager counts a session as signed in only when the parsed guest's
 * subscriptionStatus is "active", and that createdOn's fractional seconds parse down to
 * milliseconds. Each guest is parsed through the app's Gson from JSON shaped like a signInGuest
 * response.
 */
package com.evtetec.disneylife.managers.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.horizonhttp.ParserHelper;
import com.evtetec.horizonhttp.datamodel.session.SocialGuestModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {

    /**
     * Only the status varies; guestId, sessionToken and createdOn stay fixed.
     */
    private static SocialGuestModel guest(String subscriptionStatus) {
        return ParserHelper.getGson().fromJson("{\"data\":{\"signInGuest\":{\"guest\":{\"guestId\":\"g1\",\"sessionToken\":\"s1\","
                + "\"subscriptionStatus\":\"" + subscriptionStatus + "\",\"createdOn\":\"2019-05-04T10:20:30.123456789Z\"}}}}", SocialGuestModel.class);
    }

    @Test
    public void aSessionIsSignedInOnlyWithAnActiveSubscription() {
        AuthManager auth = HorizonAppBase.getInstance().getAuthManager();

        // The guest still has a session token, so the signed-out result shows that the status
        // decides.
        auth.processSessionUpdateFromSignIn(guest("expired"));
        assertFalse(auth.isSignedIn());

        auth.processSessionUpdateFromSignIn(guest("active"));
        assertTrue(auth.isSignedIn());
        Calendar memberSince = auth.getMemberSince();
        // The fields are read in UTC because createdOn ends in Z; in a local zone the hour could
        // differ from 10.
        memberSince.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(2019, memberSince.get(Calendar.YEAR));
        assertEquals(10, memberSince.get(Calendar.HOUR_OF_DAY));
        // ".123456789" seconds comes out as 123 milliseconds: only the first three digits count.
        assertEquals(123, memberSince.get(Calendar.MILLISECOND));
    }
}
