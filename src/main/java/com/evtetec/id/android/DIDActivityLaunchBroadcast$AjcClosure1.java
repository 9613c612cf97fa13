/*
 * Holds a deferred call to the listener-registration body so AspectJ around advice can run it
 * later; run reads instance, context, listener and join point from the captured state in that
 * order.
 */
package com.evtetec.id.android;

import android.content.Context;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDActivityLaunchBroadcast$AjcClosure1 extends AroundClosure {
    public DIDActivityLaunchBroadcast$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;

        DIDActivityLaunchBroadcast.registerContextBody((DIDActivityLaunchBroadcast) state[0], (Context) state[1], (DIDActivityLaunchBroadcast.DIDActivityLaunchListener) state[2], (JoinPoint) state[3]);

        return null;
    }
}
