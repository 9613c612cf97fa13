/*
 * Around-closure that runs DIDSession.getGuest_aroundBody30 with the session, a Context, two
 * boolean flags, a OneIDCallback and the join point.
 */
package com.evtetec.id.android;

import android.content.Context;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DIDSession$AjcClosure31 extends AroundClosure { 

        public DIDSession$AjcClosure31(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                // The flags are stored boxed in the Object array, so Conversions.booleanValue
                // unboxes state[2] and state[3] to primitives before the call.
                DIDSession.getGuest_aroundBody30((DIDSession) state[0], (Context) state[1], Conversions.booleanValue(state[2]), Conversions.booleanValue(state[3]), (OneIDCallback) state[4], (JoinPoint) state[5] );
        return null;
        }
}
