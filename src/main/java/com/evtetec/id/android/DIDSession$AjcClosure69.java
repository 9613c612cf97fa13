/*
 * Wraps the no-argument launchProfile call so AspectJ around advice can later run its body.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure69 extends AroundClosure { 

    public DIDSession$AjcClosure69(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[]  state = this.state;
        // Slot 0 is the session and slot 1 the join point.
        DIDSession.launchProfile_aroundBody68((DIDSession) state[0],(JoinPoint) state[1]);
        return null;
    }
}
