/*
 * Wraps the no-argument launchResetPassword call so AspectJ around advice can later run its body.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure85 extends AroundClosure { 

    public DIDSession$AjcClosure85(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[]  state = this.state;
        DIDSession.launchResetPassword_aroundBody84((DIDSession) state[0],(JoinPoint) state[1]);
        // The result is null whatever the body does.
        return null;
    }
}
