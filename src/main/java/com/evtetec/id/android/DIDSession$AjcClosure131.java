/*
 * Around-closure for DIDSession.forceTokenRefresh_aroundBody130, the callback form, which passes
 * the stored RequestSuccess and RequestFailure between the session and the join point.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure131 extends AroundClosure { 

        public DIDSession$AjcClosure131(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                // The state order is session, success callback, failure callback, join point, and
                // any mismatch fails at the cast.
                DIDSession.forceTokenRefresh_aroundBody130((DIDSession) state[0], (DIDSession.RequestSuccess) state[1], (DIDSession.RequestFailure) state[2], (JoinPoint) state[3] );
        return null;
        }
}
