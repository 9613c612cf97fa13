/*
 * Around-closure for DIDSession.getAnonymousSWID_aroundBody158 that returns the body's String as
 * the proceed result.
 */
package com.evtetec.id.android;

import android.content.SharedPreferences;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure159 extends AroundClosure { 

        public DIDSession$AjcClosure159(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                // Unlike the other closures here, state[0] is a SharedPreferences and not a
                // DIDSession, so the body receives no session instance.
                String ret = DIDSession.getAnonymousSWID_aroundBody158((SharedPreferences) state[0], (JoinPoint) state[1] );
        return ret;
        }
}
