/*
 * Around-closure for DIDSession.launchLogin_aroundBody38, which passes a String from state[1]
 * between the session and the join point, then returns null.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure39 extends AroundClosure { 

        public DIDSession$AjcClosure39(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                DIDSession.launchLogin_aroundBody38((DIDSession) state[0], (String) state[1], (JoinPoint) state[2] );
        return null;
        }
}
