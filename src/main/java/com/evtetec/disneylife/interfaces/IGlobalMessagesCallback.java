/*
 * Callback for guest-status messages and for starting sign-in or sign-up; sign-up takes guest and
 * login flags.
 */
package com.evtetec.disneylife.interfaces;

import com.evtetec.horizonhttp.datamodel.GuestStatusResponseModel;

public interface IGlobalMessagesCallback {
    void showGlobalMessage(GuestStatusResponseModel guestStatus);
    void handleGuestStatus(GuestStatusResponseModel guestStatus);
    void onStartSignIn();
    void onStartSignUp(boolean isGuest, boolean isLogin);
}
