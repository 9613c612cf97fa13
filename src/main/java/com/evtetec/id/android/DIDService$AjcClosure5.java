/*
 * Wraps the saved service and join point so the trace aspect can run the real onDestroy body.
 */
package com.evtetec.id.android;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDService$AjcClosure5 extends AroundClosure {

    public DIDService$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        DIDService.onDestroy_aroundBody4((DIDService)state[0], (JoinPoint)state[1]);	return null;
    }
}
