/*
 * Around-closure for DIDSession.launchReauth_aroundBody44, the form with no extra argument, which
 * reads only state[0] and state[1] and returns null.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure45 extends AroundClosure { 

        public DIDSession$AjcClosure45(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                DIDSession.launchReauth_aroundBody44((DIDSession) state[0], (JoinPoint) state[1] );
        return null;
        }
}
