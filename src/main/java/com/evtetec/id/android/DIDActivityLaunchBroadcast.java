/*
 * Relays request codes through the app-local broadcast manager and forwards each received
 * broadcast to a single registered listener. registerContext and unregisterContext each build a
 * join point, wrap their real body in a closure and pass it to the invocation-count aspect, and
 * the body is reached only through that closure's run. broadcast sends under the same action
 * string the receiver filters on, so sender and receiver must keep it identical. Listener and
 * receiver belong to the instance, so registering and unregistering must happen on the same
 * object.
 */
package com.evtetec.id.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.evtetec.id.android.log.DIDInvocationCountAspect;
import com.evtetec.id.android.processor.DIDInternalElement;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Helper class to broadcast requests locally and to notify a registered listener
 * when such a broadcast is received.
 */
@DIDInternalElement
public class DIDActivityLaunchBroadcast {
    
    /**
     * Built once in the static initializer, so both exist before any instance method can create a
     * join point from them.
     */
    private static JoinPoint.StaticPart registerContextJoinPoint = null;
    private static JoinPoint.StaticPart unregisterContextJoinPoint = null;

    private static void initJoinPoints() {
        Factory factory = new Factory("DIDActivityLaunchBroadcast.java", DIDActivityLaunchBroadcast.class);
        
        registerContextJoinPoint = factory.makeSJP("method-execution", 
                factory.makeMethodSig("1", "registerContext", "com.evtetec.id.android.DIDActivityLaunchBroadcast", "android.content.Context:com.evtetec.id.android.DIDActivityLaunchBroadcast$DIDActivityLaunchListener", "context:listener", "", "void"), 36);
        unregisterContextJoinPoint = factory.makeSJP("method-execution", 
                factory.makeMethodSig("1", "unregisterContext", "com.evtetec.id.android.DIDActivityLaunchBroadcast", "android.content.Context", "context", "", "void"), 49);
    }

    static {
        initJoinPoints();
    }

    @DIDInternalElement
    public interface DIDActivityLaunchListener {
        public void onActivityLaunched();
    }

    private DIDActivityLaunchListener mListener;

    /**
     * Intent extras are ignored here; a broadcast arriving after the listener was cleared does
     * nothing because of the null check.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListener != null)
                mListener.onActivityLaunched();
        }
    };

    @DIDInternalElement
    public void registerContext(Context context, DIDActivityLaunchListener listener) {
        try {
            JoinPoint joinPoint = Factory.makeJP(registerContextJoinPoint, this, this, context, listener);
            DIDInvocationCountAspect aspectOf = DIDInvocationCountAspect.aspectOf();
            // The state array order must match the casts in AjcClosure1.run: instance, context,
            // listener, join point.
            aspectOf.weaveJoinPoint(new DIDActivityLaunchBroadcast$AjcClosure1(new Object[] {this, context, listener, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    static final void registerContextBody(DIDActivityLaunchBroadcast _this, Context context, DIDActivityLaunchListener listener, JoinPoint thisJoinPoint) {
        // Set before the null check, so a null context still replaces the listener while
        // registering no receiver for it.
        _this.mListener = listener;

        IntentFilter filter = new IntentFilter("com.evtetec.id.android.REQUEST");
        if(context != null) {
            LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
            mgr.registerReceiver(_this.receiver, filter);
        }
    }

    @DIDInternalElement
    public void unregisterContext(Context context) {
        try {
            JoinPoint joinPoint = Factory.makeJP(unregisterContextJoinPoint, this, this, context);
            DIDInvocationCountAspect aspectOf = DIDInvocationCountAspect.aspectOf();
            // The state array order must match the casts in AjcClosure3.run: instance, context,
            // join point.
            aspectOf.weaveJoinPoint(new DIDActivityLaunchBroadcast$AjcClosure3(new Object[] {this, context, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    static final void unregisterContextBody(DIDActivityLaunchBroadcast _this, Context context, JoinPoint thisJoinPoint) {
        // With a null context nothing changes: the listener stays set and the receiver stays
        // registered.
        if (context != null) {
            _this.mListener = null;
            
            LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
            mgr.unregisterReceiver(_this.receiver);
        }
    }

    /**
     * Broadcast a request locally.
     * 
     * @param context Context to broadcast with.
     * @param request The request whose request code is sent with the broadcast.
     */
    public static void broadcast(Context context, DIDRequest request) {
        // A null context or request sends nothing and reports nothing to the caller.
        if (context == null || request == null)
            return;

        Intent intent = new Intent("com.evtetec.id.android.REQUEST");
        // The extra key reuses the action string, so a receiver reads the request code under that
        // same name.
        intent.putExtra("com.evtetec.id.android.REQUEST", request.getRequestCode());

        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
        mgr.sendBroadcast(intent);
    }

    // Rethrows any throwable without declaring it, so woven calls keep their original signatures.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The generic cast is erased at runtime, so the original throwable propagates unchanged;
        // this never returns, and callers write throw only to end their catch block.
        throw (T) thrown;
    }
}
