/*
 * Around-closure whose run passes state[0] as the session and state[1] as the join point to
 * DIDSession.getDoNotDisturb_aroundBody116, then returns that call's result to the advice
 * unchanged.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure117 extends AroundClosure { 

        public DIDSession$AjcClosure117(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
        return DIDSession.getDoNotDisturb_aroundBody116((DIDSession) state[0], (JoinPoint) state[1] );
        }
}
