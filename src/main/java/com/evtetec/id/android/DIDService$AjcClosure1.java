/*
 * Wraps the saved service and join point so an aspect can run the real onCreate body through run.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDService$AjcClosure1 extends AroundClosure {

    public DIDService$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        DIDService.onCreate_aroundBody0((DIDService)state[0], (JoinPoint)state[1]);	return null;
    }
}
