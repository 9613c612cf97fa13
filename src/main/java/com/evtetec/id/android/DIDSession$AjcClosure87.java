/*
 * Wraps a launchResetPassword call taking a String so AspectJ around advice can later run its
 * body.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure87 extends AroundClosure { 

    public DIDSession$AjcClosure87(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[]  state = this.state;
        // Reads three state slots in order: session, String, join point.
        DIDSession.launchResetPassword_aroundBody86((DIDSession) state[0],(String) state[1],(JoinPoint) state[2]);
        return null;
    }
}
