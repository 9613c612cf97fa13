/*
 * Wraps a launchRequestActivity call taking configs and a String so AspectJ around advice can
 * later run its body.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure99 extends AroundClosure { 

    public DIDSession$AjcClosure99(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[]  state = this.state;
        // In the state order, the configs come before the String.
        DIDSession.launchRequestActivity_aroundBody98((DIDSession) state[0],(DIDOptionalConfigs) state[1],(String) state[2],(JoinPoint) state[3]);
        return null;
    }
}
