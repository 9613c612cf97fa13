/*
 * Around-closure that proceeds into DIDSession.getLowTrust_aroundBody112, using state[0] as the
 * session and state[1] as the join point.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DIDSession$AjcClosure113 extends AroundClosure { 

        public DIDSession$AjcClosure113(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                boolean ret = DIDSession.getLowTrust_aroundBody112((DIDSession) state[0], (JoinPoint) state[1] );
        // Conversions.booleanObject wraps the primitive answer to fit the Object return type of
        // run.
        return Conversions.booleanObject(ret);
        }
}
