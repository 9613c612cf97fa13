/*
 * Around-closure that calls DIDSession.setEditableProfileFields_aroundBody154 with a JSONObject
 * followed by success and failure callbacks taken from state.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.json.JSONObject;

public class DIDSession$AjcClosure155 extends AroundClosure { 

        public DIDSession$AjcClosure155(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                // Expects five slots: session, JSONObject, RequestSuccess, RequestFailure and
                // JoinPoint.
                DIDSession.setEditableProfileFields_aroundBody154((DIDSession) state[0], (JSONObject) state[1], (DIDSession.RequestSuccess) state[2], (DIDSession.RequestFailure) state[3], (JoinPoint) state[4] );
        return null;
        }
}
