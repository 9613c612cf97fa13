/*
 * Around-closure for DIDSession.launchLogin_aroundBody36, which takes only the stored session and
 * join point. Its run always returns null.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure37 extends AroundClosure { 

        public DIDSession$AjcClosure37(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                DIDSession.launchLogin_aroundBody36((DIDSession) state[0], (JoinPoint) state[1] );
        return null;
        }
}
