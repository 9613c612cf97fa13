/*
 * AspectJ around-closure that calls DIDSession.isLoggedIn_aroundBody108 using the saved session
 * and join point.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DIDSession$AjcClosure109 extends AroundClosure { 

        public DIDSession$AjcClosure109(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                boolean ret = DIDSession.isLoggedIn_aroundBody108((DIDSession) state[0], (JoinPoint) state[1] );
        // The primitive result is boxed with Conversions.booleanObject because run must return an
        // Object.
        return Conversions.booleanObject(ret);
        }
}
