/*
 * Wraps a launchProfile call taking a String so AspectJ around advice can later run its body.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure71 extends AroundClosure { 

    public DIDSession$AjcClosure71(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[]  state = this.state;
        DIDSession.launchProfile_aroundBody70((DIDSession) state[0],(String) state[1],(JoinPoint) state[2]);
        // Always hands null back to whoever invoked run.
        return null;
    }
}
