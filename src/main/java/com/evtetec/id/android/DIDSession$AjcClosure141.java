/*
 * Around-closure that passes a DIDAdditionalAction from state[1] to
 * DIDSession.onTokenRefreshSuccess_aroundBody140, together with the session and join point, and
 * returns null.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure141 extends AroundClosure { 

        public DIDSession$AjcClosure141(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                DIDSession.onTokenRefreshSuccess_aroundBody140((DIDSession) state[0], (DIDAdditionalAction) state[1], (JoinPoint) state[2] );
        return null;
        }
}
