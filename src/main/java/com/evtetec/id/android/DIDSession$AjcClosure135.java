/*
 * Around-closure that runs DIDSession.launchNewsletters_aroundBody134, passing DIDOptionalConfigs
 * before the String, in the reverse order of the body138 form.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure135 extends AroundClosure { 

        public DIDSession$AjcClosure135(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                // The slot order matters: state[1] must be a DIDOptionalConfigs and state[2] a
                // String.
                DIDSession.launchNewsletters_aroundBody134((DIDSession) state[0], (DIDOptionalConfigs) state[1], (String) state[2], (JoinPoint) state[3] );
        return null;
        }
}
