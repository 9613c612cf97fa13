/*
 * Around-closure for DIDSession.launchSocialRegistration_aroundBody54, which forwards a String
 * from state[1], with the join point in the last slot, state[2].
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure55 extends AroundClosure { 

        public DIDSession$AjcClosure55(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                DIDSession.launchSocialRegistration_aroundBody54((DIDSession) state[0], (String) state[1], (JoinPoint) state[2] );
        return null;
        }
}
