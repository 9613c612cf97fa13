/*
 * Around-closure that proceeds into DIDSession.launchSocialRegistration_aroundBody50, passing the
 * DIDOptionalConfigs held in state[1] along with the session and join point.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure51 extends AroundClosure { 

        public DIDSession$AjcClosure51(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                DIDSession.launchSocialRegistration_aroundBody50((DIDSession) state[0], (DIDOptionalConfigs) state[1], (JoinPoint) state[2] );
        return null;
        }
}
