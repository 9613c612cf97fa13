/*
 * Around-closure that forwards the stored session, a Boolean and the join point to
 * DIDSession.setDoNotDisturb_aroundBody120.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure121 extends AroundClosure { 

        public DIDSession$AjcClosure121(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                // state[1] is cast to Boolean rather than unboxed, so a null value reaches the
                // body unchanged.
                DIDSession.setDoNotDisturb_aroundBody120((DIDSession) state[0], (Boolean) state[1], (JoinPoint) state[2] );
        return null;
        }
}
