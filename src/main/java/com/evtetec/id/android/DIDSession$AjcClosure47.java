/*
 * Around-closure for DIDSession.launchReauth_aroundBody46, which takes a String in state[1] before
 * the join point in state[2].
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure47 extends AroundClosure { 

        public DIDSession$AjcClosure47(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                DIDSession.launchReauth_aroundBody46((DIDSession) state[0], (String) state[1], (JoinPoint) state[2] );
        return null;
        }
}
