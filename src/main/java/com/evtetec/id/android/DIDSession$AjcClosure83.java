/*
 * Wraps a launchResetPassword call taking configs so AspectJ around advice can later run its body.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure83 extends AroundClosure { 

    public DIDSession$AjcClosure83(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[]  state = this.state;
        // Index 2 is the join point, passed through unchanged.
        DIDSession.launchResetPassword_aroundBody82((DIDSession) state[0],(DIDOptionalConfigs) state[1],(JoinPoint) state[2]);
        return null;
    }
}
