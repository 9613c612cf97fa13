package com.evtetec.id.android;

/**
 * Receives the session's results on the main thread (see DIDSessionDelegateManager for the result
 * code of each callback).
 */
public interface DIDSessionDelegate {
    void onLogin();

    void onError(DIDException error);

    void onCreate();

    void onLogout();

    void onLowTrust();

    void onOptIn(String body);

    void onReauth();

    void onRefresh();

    void onUpdate(String body);

    void onForceTokenRefreshSuccess();

    void onForceTokenRefreshFailure(DIDException error);

    void onRefreshGuestDataSuccess();

    void onRefreshGuestDataFailure(DIDException error);

    void onLoginBlueSuccess();

    void onLoginBlueFailure(DIDException error);

    void onClose();
}
