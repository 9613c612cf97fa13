/*
 * Around-closure for DIDSession.launchRegistration_aroundBody60, which needs only the session and
 * join point held in state and returns null.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure61 extends AroundClosure { 

        public DIDSession$AjcClosure61(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                DIDSession.launchRegistration_aroundBody60((DIDSession) state[0], (JoinPoint) state[1] );
        return null;
        }
}
