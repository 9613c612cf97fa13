/*
 * Around-closure that runs DIDSession.isEmailVerified_aroundBody110 on the session and join point
 * saved in state.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DIDSession$AjcClosure111 extends AroundClosure { 

        public DIDSession$AjcClosure111(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                boolean ret = DIDSession.isEmailVerified_aroundBody110((DIDSession) state[0], (JoinPoint) state[1] );
        // The boolean is boxed so the advice gets a Boolean as the proceed result.
        return Conversions.booleanObject(ret);
        }
}
