/*
 * Wraps the no-argument launchRecoverUsername call so AspectJ around advice can later run its
 * body.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure77 extends AroundClosure { 

    public DIDSession$AjcClosure77(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[]  state = this.state;
        // State is read from the field, not from run's args.
        DIDSession.launchRecoverUsername_aroundBody76((DIDSession) state[0],(JoinPoint) state[1]);
        return null;
    }
}
