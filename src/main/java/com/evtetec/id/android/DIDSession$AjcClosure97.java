/*
 * Wraps a getActivityStatus call with a String and success and failure callbacks so AspectJ around
 * advice can later run its body.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure97 extends AroundClosure { 

    public DIDSession$AjcClosure97(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[]  state = this.state;

        // There are five slots, and the join point is last.
        DIDSession.getActivityStatus_aroundBody96((DIDSession) state[0],(String) state[1],(DIDSession.RequestSuccess) state[2],(DIDSession.RequestFailure) state[3],(JoinPoint) state[4]);
        return null;
    }
}
