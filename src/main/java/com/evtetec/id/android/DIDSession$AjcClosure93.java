/*
 * Wraps the no-argument launchDisplayName call so AspectJ around advice can later run its body.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure93 extends AroundClosure { 

    public DIDSession$AjcClosure93(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[]  state = this.state;
        // Only two slots are read, and any extra slots are ignored.
        DIDSession.launchDisplayName_aroundBody92((DIDSession) state[0],(JoinPoint) state[1]);
        return null;
    }
}
