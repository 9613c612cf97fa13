/*
 * Declares integer result codes as interface constants, so each is implicitly public, static and
 * final and can be compared directly against a returned result.
 */
package com.evtetec.id.android.constants;

/**
 * A collection of result codes.
 */

public interface DIDResponseCode {
    /**
     * The values are distinct but not contiguous, and most success and failure pairs sit on
     * adjacent numbers, except the inline newsletter read pair at 41 and 48. Nothing here prevents
     * duplicates, so any new value has to be checked against the list by hand.
     */
    static final int RESULT_CANCELED = 0;
    static final int RESULT_LOGGED_IN = 3;
    static final int RESULT_NOT_LOGGED_IN = 4;
    static final int RESULT_PROFILE_CREATE = 16;
    static final int RESULT_PROFILE_UPDATE = 17;
    static final int RESULT_LOW_TRUST = 20;
    static final int RESULT_OPT_IN = 21;
    static final int RESULT_REAUTH = 22;
    static final int RESULT_REFRESH = 23;
    static final int RESULT_REFRESH_GUEST_DATA_SUCCESS = 24;
    static final int RESULT_REFRESH_GUEST_DATA_FAILURE = 25;
    static final int RESULT_LOG_OUT_HANDLED = 34;
    static final int RESULT_EMAIL_VERIFICATION_SUCCESS = 35;
    static final int RESULT_EMAIL_VERIFICATION_FAILURE = 36;
    static final int RESULT_SET_INLINE_NEWSLETTERS_SUCCESS = 37;
    static final int RESULT_SET_INLINE_NEWSLETTERS_FAILURE = 38;
    static final int RESULT_GET_TOKEN_SUCCESS = 39;
    static final int RESULT_GET_TOKEN_FAILURE = 40;
    static final int RESULT_GET_INLINE_NEWSLETTERS_SUCCESS = 41;
    static final int RESULT_GET_INLINE_NEWSLETTERS_FAILURE = 48;
    static final int RESULT_GET_GUEST_SUCCESS = 58;
    static final int RESULT_GET_GUEST_FAILURE = 59;
}
