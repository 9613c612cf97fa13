/*
 * AspectJ around-closure that, when proceeded, calls
 * DIDSession.launchEmailVerification_aroundBody102 with the arguments saved in its state array.
 */
package com.evtetec.id.android;

import android.content.Context;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure103 extends AroundClosure { 

        public DIDSession$AjcClosure103(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                // The run argument is ignored. The state array must hold the session, Context,
                // DIDOptionalConfigs, OneIDCallback and JoinPoint in that order, or a cast throws
                // ClassCastException.
                Object[] state = (Object[]) this.state;
                DIDSession.launchEmailVerification_aroundBody102((DIDSession) state[0], (Context) state[1], (DIDOptionalConfigs) state[2], (OneIDCallback) state[3], (JoinPoint) state[4] );
        return null;
        }
}
