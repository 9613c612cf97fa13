/*
 * Around-closure that calls DIDSession.getUNID_aroundBody118 with the saved session and join point
 * and returns the resulting String as the proceed result.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure119 extends AroundClosure { 

        public DIDSession$AjcClosure119(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                String ret = DIDSession.getUNID_aroundBody118((DIDSession) state[0], (JoinPoint) state[1] );
        return ret;
        }
}
