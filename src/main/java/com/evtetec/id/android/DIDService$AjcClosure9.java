/*
 * Lets the counting aspect run the onBind body directly, since onBind has no trace layer; the body
 * returns the service binder.
 */
package com.evtetec.id.android;

import android.content.Intent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDService$AjcClosure9 extends AroundClosure {

    public DIDService$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        return DIDService.onBind_aroundBody8((DIDService)state[0], (Intent)state[1], (JoinPoint)state[2]);
    }
}
