/*
 * Wraps the saved receiver, context, intent and join point so the trace aspect can run the real
 * onReceive body for the session-result broadcast.
 */
package com.evtetec.id.android;

import android.content.Context;
import android.content.Intent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDService$DIDWebReceiver$AjcClosure1 extends AroundClosure {

    public DIDService$DIDWebReceiver$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        DIDService.DIDWebReceiver.onReceive_aroundBody0((DIDService.DIDWebReceiver)state[0], (Context)state[1], (Intent)state[2], (JoinPoint)state[3]);	return null;
    }
}
