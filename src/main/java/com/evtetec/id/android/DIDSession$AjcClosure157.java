/*
 * Around-closure for DIDSession.setInlineNewsletters_aroundBody156, which passes Context,
 * NewsletterDetails, DIDOptionalConfigs and OneIDCallback between the session and the join point.
 */
package com.evtetec.id.android;

import android.content.Context;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DIDSession$AjcClosure157 extends AroundClosure { 

        public DIDSession$AjcClosure157(Object[] args) {
                super(args);
        }

        public Object run(Object[] args) {
                Object[] state = (Object[]) this.state;
                // Six state slots are read, with the JoinPoint last at index 5.
                DIDSession.setInlineNewsletters_aroundBody156((DIDSession) state[0], (Context) state[1], (NewsletterDetails) state[2], (DIDOptionalConfigs) state[3], (OneIDCallback) state[4], (JoinPoint) state[5] );
        return null;
        }
}
