/*
 * Adapts a session-manager failure callback to the session's RequestFailure, wrapping each
 * DIDSessionManagerFailure in a new DIDException.
 */
package com.evtetec.id.android;

class DIDSession$4 implements IDIDSessionManager.RequestFailure {
    final DIDSession session;
    final DIDSession.RequestFailure failureAction;

    DIDSession$4(DIDSession session, DIDSession.RequestFailure failureAction) {
        this.session = session;
        this.failureAction = failureAction;
    }

    @Override
    public void failure(DIDSessionManagerFailure error) {
        // With no failureAction, the error is dropped and no DIDException is built.
        if (failureAction != null) {
            failureAction.onFailure(new DIDException(error));
        }
    }
}
