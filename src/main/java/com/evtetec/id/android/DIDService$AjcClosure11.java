/*
 * Lets the trace aspect run the real onStartCommand body, which returns the sticky restart mode,
 * using a saved state array.
 */
package com.evtetec.id.android;

import android.content.Intent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DIDService$AjcClosure11 extends AroundClosure {

    public DIDService$AjcClosure11(Object[] args) {
        super(args);
    }

    /**
     * Ignores its argument and reads the captured state instead; flags and start id sit boxed in
     * slots 2 and 3, so they are unboxed going in and the result is boxed coming out.
     */
    public Object run(Object[] args) {
        return Conversions.intObject(
            DIDService.onStartCommand_aroundBody10(
                (DIDService)state[0],
                (Intent)state[1],
                Conversions.intValue(state[2]),
                Conversions.intValue(state[3]),
                (JoinPoint)state[4]
            ));
    }
}
