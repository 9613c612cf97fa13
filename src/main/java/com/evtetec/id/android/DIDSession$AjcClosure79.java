/*
 * Wraps a launchRecoverUsername call taking a String so AspectJ around advice can later run its
 * body.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure79 extends AroundClosure { 

    public DIDSession$AjcClosure79(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[]  state = this.state;
        // A null String slot passes through, since casting null succeeds.
        DIDSession.launchRecoverUsername_aroundBody78((DIDSession) state[0],(String) state[1],(JoinPoint) state[2]);
        return null;
    }
}
