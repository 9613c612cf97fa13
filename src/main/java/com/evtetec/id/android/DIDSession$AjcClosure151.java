/*
 * Around-closure for DIDSession.getEditableProfileFields_aroundBody150, which is given a
 * RequestSuccess and a RequestFailure from state. Its run returns null.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure151 extends AroundClosure { 

        public DIDSession$AjcClosure151(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                // The casts let null callbacks through unchanged.
                DIDSession.getEditableProfileFields_aroundBody150((DIDSession) state[0], (DIDSession.RequestSuccess) state[1], (DIDSession.RequestFailure) state[2], (JoinPoint) state[3] );
        return null;
        }
}
