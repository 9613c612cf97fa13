/*
 * Lets the outer counting aspect reach the traced onStartCommand layer, using saved service,
 * intent, flags, start id and join point.
 */
package com.evtetec.id.android;

import android.content.Intent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DIDService$AjcClosure13 extends AroundClosure {

    public DIDService$AjcClosure13(Object[] args) {
        super(args);
    }

    /**
     * Reads the captured state rather than the argument, unboxes the two int slots, and boxes the
     * int result so the aspect can return it as an Object.
     */
    public Object run(Object[] args) {
        return Conversions.intObject(
            DIDService.onStartCommand_aroundBody12(
                (DIDService)state[0],
                (Intent)state[1],
                Conversions.intValue(state[2]),
                Conversions.intValue(state[3]),
                (JoinPoint)state[4]
            ));
    }
}
