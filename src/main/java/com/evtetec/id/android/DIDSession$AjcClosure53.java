/*
 * Around-closure for DIDSession.launchSocialRegistration_aroundBody52, which reads just the
 * session and the join point from state and returns null.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure53 extends AroundClosure { 

        public DIDSession$AjcClosure53(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                DIDSession.launchSocialRegistration_aroundBody52((DIDSession) state[0], (JoinPoint) state[1] );
        return null;
        }
}
