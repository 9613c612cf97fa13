/*
 * Holds a deferred call to the unregistration body for AspectJ around advice; run reads instance,
 * context and join point from the captured state, whose order must match what unregisterContext
 * packs.
 */
package com.evtetec.id.android;

import android.content.Context;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDActivityLaunchBroadcast$AjcClosure3 extends AroundClosure {
    public DIDActivityLaunchBroadcast$AjcClosure3(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;

        DIDActivityLaunchBroadcast.unregisterContextBody((DIDActivityLaunchBroadcast) state[0], (Context) state[1], (JoinPoint) state[2]);

        return null;
    }
}
