/*
 * Around-closure that calls DIDSession.launchReauth_aroundBody42 with the stored session, a
 * DIDOptionalConfigs and the join point, ignoring the array given to run.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure43 extends AroundClosure { 

        public DIDSession$AjcClosure43(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                DIDSession.launchReauth_aroundBody42((DIDSession) state[0], (DIDOptionalConfigs) state[1], (JoinPoint) state[2] );
        return null;
        }
}
