/*
 * Around-closure that delegates to DIDSession.getCanUseSite_aroundBody114 with the stored session
 * and join point, ignoring the args passed to run.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DIDSession$AjcClosure115 extends AroundClosure { 

        public DIDSession$AjcClosure115(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                boolean ret = DIDSession.getCanUseSite_aroundBody114((DIDSession) state[0], (JoinPoint) state[1] );
        // The boolean result is boxed before it is returned, since AroundClosure.run returns
        // Object.
        return Conversions.booleanObject(ret);
        }
}
