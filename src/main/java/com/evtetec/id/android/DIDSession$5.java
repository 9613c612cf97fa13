/*
 * Forwards a JSONObject from a session-manager success callback to the session's RequestSuccess
 * without changing it.
 */
package com.evtetec.id.android;

import org.json.JSONObject;

class DIDSession$5 implements IDIDSessionManager.RequestSuccess<JSONObject> {
    final DIDSession session;
    final DIDSession.RequestSuccess successAction;

    DIDSession$5(DIDSession session, DIDSession.RequestSuccess successAction) {
        this.session = session;
        this.successAction = successAction;
    }

    @Override
    public void success(JSONObject objectData) {
        // Delivery is skipped when no successAction was supplied, so callers may pass null.
        if (successAction != null) {
            successAction.onSuccess(objectData);
        }
    }
}
