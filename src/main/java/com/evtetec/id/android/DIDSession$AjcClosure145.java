/*
 * Around-closure that runs DIDSession.onSSOLoginSuccess_aroundBody144 with the session, a
 * DIDAdditionalAction and the join point, read in that order from its state array.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure145 extends AroundClosure { 

        public DIDSession$AjcClosure145(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                DIDSession.onSSOLoginSuccess_aroundBody144((DIDSession) state[0], (DIDAdditionalAction) state[1], (JoinPoint) state[2] );
        return null;
        }
}
