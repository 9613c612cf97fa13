/*
 * Wraps a launchDisplayName call taking configs so AspectJ around advice can later run its body.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure91 extends AroundClosure { 

    public DIDSession$AjcClosure91(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[]  state = this.state;
        // Needs at least three state slots, or the indexing throws.
        DIDSession.launchDisplayName_aroundBody90((DIDSession) state[0],(DIDOptionalConfigs) state[1],(JoinPoint) state[2]);
        return null;
    }
}
