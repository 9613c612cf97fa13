/*
 * Turns a session-manager failure into a DIDException and hands it to the session's
 * RequestFailure.
 */
package com.evtetec.id.android;

class DIDSession$6 implements IDIDSessionManager.RequestFailure {
    final DIDSession session;
    final DIDSession.RequestFailure failureAction;

    DIDSession$6(DIDSession session, DIDSession.RequestFailure failureAction) {
        this.session = session;
        this.failureAction = failureAction;
    }

    @Override
    public void failure(DIDSessionManagerFailure error) {
        // A null failureAction means the failure is ignored, and the wrapper is only created when
        // there is a receiver.
        if (failureAction != null) {
            failureAction.onFailure(new DIDException(error));
        }
    }
}
