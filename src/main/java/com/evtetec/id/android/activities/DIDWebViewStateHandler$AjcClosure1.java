package com.evtetec.id.android.activities;

import android.os.Message;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs the body of DIDWebViewStateHandler.handleMessage for the counting aspect. State order:
 * handler, message, join point.
 */
public class DIDWebViewStateHandler$AjcClosure1 extends AroundClosure {

    public DIDWebViewStateHandler$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        DIDWebViewStateHandler.handleMessage_aroundBody0((DIDWebViewStateHandler) state[0], (Message) state[1], (JoinPoint) state[2]);
        return null;
    }
}
