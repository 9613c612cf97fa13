/*
 * AspectJ around-closure whose run calls DIDSession.logout_aroundBody106 with the session and join
 * point stored in state, and then returns null.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure107 extends AroundClosure { 

        public DIDSession$AjcClosure107(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                DIDSession.logout_aroundBody106((DIDSession) state[0], (JoinPoint) state[1] );
        return null;
        }
}
