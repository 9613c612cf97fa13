/*
 * Around-closure for DIDSession.launchNewsletters_aroundBody138, which takes the String first and
 * the DIDOptionalConfigs second, the reverse of body134.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure139 extends AroundClosure { 

        public DIDSession$AjcClosure139(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                // Any value from the body is discarded, and the closure returns null.
                DIDSession.launchNewsletters_aroundBody138((DIDSession) state[0], (String) state[1], (DIDOptionalConfigs) state[2], (JoinPoint) state[3] );
        return null;
        }
}
