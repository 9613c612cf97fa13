/*
 * Wraps a launchRecoverUsername call taking configs so AspectJ around advice can later run its
 * body.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure75 extends AroundClosure { 

    public DIDSession$AjcClosure75(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[]  state = this.state;
        // If the state order is wrong, these casts throw ClassCastException.
        DIDSession.launchRecoverUsername_aroundBody74((DIDSession) state[0],(DIDOptionalConfigs) state[1],(JoinPoint) state[2]);
        return null;
    }
}
