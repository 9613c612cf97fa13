/*
 * Around-closure that delivers the DIDSessionManagerFailure held in state[1] to
 * DIDSession.onTokenRefreshFailure_aroundBody142, along with the stored session and join point,
 * and returns null.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure143 extends AroundClosure { 

        public DIDSession$AjcClosure143(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                DIDSession.onTokenRefreshFailure_aroundBody142((DIDSession) state[0], (DIDSessionManagerFailure) state[1], (JoinPoint) state[2] );
        return null;
        }
}
