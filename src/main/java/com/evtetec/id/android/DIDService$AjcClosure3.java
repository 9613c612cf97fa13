/*
 * Lets the counting aspect reach the traced onCreate layer, which then hands the real body to the
 * trace aspect.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDService$AjcClosure3 extends AroundClosure {

    public DIDService$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        DIDService.onCreate_aroundBody2((DIDService)state[0], (JoinPoint)state[1]);	return null;
    }
}
