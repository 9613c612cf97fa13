/*
 * Around-closure that calls DIDSession.refreshGuestData_aroundBody124 with the session and join
 * point taken from state, and always returns null.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure125 extends AroundClosure { 

        public DIDSession$AjcClosure125(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                DIDSession.refreshGuestData_aroundBody124((DIDSession) state[0], (JoinPoint) state[1] );
        return null;
        }
}
