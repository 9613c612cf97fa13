/*
 * Around-closure for DIDSession.forceTokenRefresh_aroundBody128, which takes only the session and
 * join point from state, and returns null.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure129 extends AroundClosure { 

        public DIDSession$AjcClosure129(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                DIDSession.forceTokenRefresh_aroundBody128((DIDSession) state[0], (JoinPoint) state[1] );
        return null;
        }
}
