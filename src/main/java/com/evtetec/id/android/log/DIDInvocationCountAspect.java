/*
 * Intercepts execution of methods and constructors carrying either of two annotations and, while a
 * build flag is on and the clock is not past a fixed cutoff, queues the call's signature and a
 * freshly captured stack trace onto one background thread before running the call. A single
 * instance is created in the static initializer, and aspectOf returns it.
 */
package com.evtetec.id.android.log;

import com.evtetec.id.android.BuildConfig;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class DIDInvocationCountAspect {

    public static DIDInvocationCountAspect ajc$perSingletonInstance = null;
    private static Throwable ajc$initFailureCause;

    /**
     * Throws NoAspectBoundException when no instance exists, carrying any failure recorded while
     * the static initializer ran.
     */
    public static DIDInvocationCountAspect aspectOf() {
        if(ajc$perSingletonInstance==null) {
            throw new NoAspectBoundException("com.evtetec.id.android.log.DIDInvocationCountAspect", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * The single worker thread runs the queued tasks one at a time in submission order, off the
     * caller's thread.
     */
    private Executor singleThreadSerialExecutor = Executors.newSingleThreadExecutor();

    @Around("execution(@com.evtetec.id.android.processor.DIDInternalElement * *(..)) || execution(@com.evtetec.id.android.processor.DIDInternalElement *.new(..))"
            +"|| execution(@com.evtetec.id.android.log.DIDInstrumented * *(..))"
            +"|| execution(@com.evtetec.id.android.log.DIDInstrumented *.new(..))")
    public Object weaveJoinPoint(ProceedingJoinPoint joinPoint) throws Throwable {
        // Count the invocation on a background thread when instrumentation is enabled
        if (BuildConfig.INSTRUMENTATION_ENABLED && System.currentTimeMillis() <= 1564004830189l){
            String methodName = joinPoint.getSignature().toString();
            // Built here on the caller's thread, so its stack trace shows the path to the
            // intercepted call rather than the executor thread.
            Throwable calleeMethodStacktrace = new Throwable();
            singleThreadSerialExecutor.execute(new DIDInvocationCountRunnable(methodName, calleeMethodStacktrace) );
        }
        // Always go ahead and execute the method
        return joinPoint.proceed();
    }

    static {
        try {
            postClinit();
        } catch (Throwable failure) {
            ajc$initFailureCause = failure;
        }
    }

    private static void postClinit() {
        ajc$perSingletonInstance = new DIDInvocationCountAspect();
    }
}
