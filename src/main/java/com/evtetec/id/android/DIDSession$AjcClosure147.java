/*
 * Around-closure that hands the stored DIDSessionManagerFailure to
 * DIDSession.onSSOLoginFailure_aroundBody146 with the session and join point, and then returns
 * null.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure147 extends AroundClosure { 

        public DIDSession$AjcClosure147(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                DIDSession.onSSOLoginFailure_aroundBody146((DIDSession) state[0], (DIDSessionManagerFailure) state[1], (JoinPoint) state[2] );
        return null;
        }
}
