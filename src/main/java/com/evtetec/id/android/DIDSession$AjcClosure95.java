/*
 * Wraps a launchDisplayName call taking a String so AspectJ around advice can later run its body.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure95 extends AroundClosure { 

    public DIDSession$AjcClosure95(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[]  state = this.state;
        // The casts follow the order in which the state array was filled.
        DIDSession.launchDisplayName_aroundBody94((DIDSession) state[0],(String) state[1],(JoinPoint) state[2]);
        return null;
    }
}
