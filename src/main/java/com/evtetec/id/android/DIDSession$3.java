/*
 * Adapts a session-manager success callback carrying a JSONObject to the session's RequestSuccess,
 * and forwards the object unchanged.
 */
package com.evtetec.id.android;

import org.json.JSONObject;

class DIDSession$3 implements IDIDSessionManager.RequestSuccess<JSONObject> {
    final DIDSession session;
    final DIDSession.RequestSuccess successAction;

    DIDSession$3(DIDSession session, DIDSession.RequestSuccess successAction) {
        this.session = session;
        this.successAction = successAction;
    }

    @Override
    public void success(JSONObject objectData) {
        // If successAction is null, the result is dropped and nothing is thrown.
        if (successAction != null) {
            successAction.onSuccess(objectData);
        }
    }
}
