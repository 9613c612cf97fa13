/*
 * Around-closure for DIDSession.launchLogin_aroundBody34, the form that takes a DIDOptionalConfigs
 * from state[1] besides the session and join point.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure35 extends AroundClosure { 

        public DIDSession$AjcClosure35(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                DIDSession.launchLogin_aroundBody34((DIDSession) state[0], (DIDOptionalConfigs) state[1], (JoinPoint) state[2] );
        return null;
        }
}
