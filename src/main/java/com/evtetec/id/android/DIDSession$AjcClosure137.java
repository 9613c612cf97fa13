/*
 * Around-closure for DIDSession.launchNewsletters_aroundBody136, the form that takes only a String
 * besides the session and join point. Its run returns null.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure137 extends AroundClosure { 

        public DIDSession$AjcClosure137(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                DIDSession.launchNewsletters_aroundBody136((DIDSession) state[0], (String) state[1], (JoinPoint) state[2] );
        return null;
        }
}
