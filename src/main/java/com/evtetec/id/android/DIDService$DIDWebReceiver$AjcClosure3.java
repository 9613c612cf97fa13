/*
 * Lets the counting aspect reach the traced onReceive layer; state holds receiver, context, intent
 * and join point in the order the body expects.
 */
package com.evtetec.id.android;

import android.content.Context;
import android.content.Intent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDService$DIDWebReceiver$AjcClosure3 extends AroundClosure {

    public DIDService$DIDWebReceiver$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        DIDService.DIDWebReceiver.onReceive_aroundBody2((DIDService.DIDWebReceiver)state[0], (Context)state[1], (Intent)state[2], (JoinPoint)state[3]);	return null;
    }
}
