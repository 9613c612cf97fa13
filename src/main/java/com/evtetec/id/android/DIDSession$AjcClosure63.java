/*
 * Around-closure for DIDSession.launchRegistration_aroundBody62, which passes the String stored in
 * state[1] between the session and the join point.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure63 extends AroundClosure { 

        public DIDSession$AjcClosure63(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                DIDSession.launchRegistration_aroundBody62((DIDSession) state[0], (String) state[1], (JoinPoint) state[2] );
        return null;
        }
}
