/*
 * Lets the counting aspect reach the traced onDestroy layer, which passes the real body on to the
 * trace aspect.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDService$AjcClosure7 extends AroundClosure {

    public DIDService$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        DIDService.onDestroy_aroundBody6((DIDService)state[0], (JoinPoint)state[1]);	return null;
    }
}
