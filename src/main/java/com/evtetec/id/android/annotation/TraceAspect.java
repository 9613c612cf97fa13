/*
 * Times executions of methods and constructors marked with DIDTrace and logs the elapsed time at
 * debug level, but only when the app's BuildConfig.DEBUG is true. A call whose annotation names
 * traceUntilMethod leaves its stopwatch in a map under that name instead of logging. A later
 * traced call whose own name matches and which names no traceUntilMethod of its own takes the
 * stopwatch out, stops it after running and logs one span covering both calls. All callers share
 * the single instance and its map.
 */
package com.evtetec.id.android.annotation;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.ConstructorSignature;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * Injects stopwatch trace logging around methods and constructors which define the @DIDTrace annotation. Use
 * this annotation to very easily measure the elapsed time between method call/exit and log to the console.
 *
 * @see DIDTrace
 */
@Aspect
public class TraceAspect {
    private static final String POINTCUT_METHOD = "execution(@com.evtetec.id.android.annotation.DIDTrace * *(..))";
    private static final String POINTCUT_CONSTRUCTOR = "execution(@com.evtetec.id.android.annotation.DIDTrace"
            + " *.new(..))";

    /**
     * Milliseconds, compared with getElapsedTimeMillis; pending stopwatches this old are dropped.
     */
    private static final long MAX_STOPWATCH_TIME = 20000;

    /**
     * Keys are traceUntilMethod names; each value waits for a traced method of that name, or a
     * constructor whose class simple name matches.
     */
    private Map<String, StopWatch> stopWatchMap = new HashMap<>();

    /**
     * Boxed so null means not yet determined; isDebugBuild fills it on first use and never changes
     * it afterwards.
     */
    private static Boolean enabled;

    private static final TraceAspect ajc$perSingletonInstance = new TraceAspect();

    /**
     * The one instance, as the weaver would provide it to the woven callers.
     */
    public static TraceAspect aspectOf() {
        return ajc$perSingletonInstance;
    }

    @Around("methodAnnotatedWithDIDTrace() || constructorAnnotatedWithDIDTrace()")
    public Object weaveJoinPoint(ProceedingJoinPoint joinPoint) throws Throwable {
        // Outside debug builds the call proceeds with no timing and no map access.
        if (!isDebugBuild()) {
            return joinPoint.proceed();
        }

        Signature sig = joinPoint.getSignature();
        String className = getClassName(sig);
        String tag = "OneID:" + className;
        // An empty methodToEnd means nothing to hand over; a constructor uses its class simple
        // name as methodToStart.
        String methodToStart = "";
        String methodToEnd = "";

        if (sig instanceof MethodSignature) {
            Method method = ((MethodSignature) sig).getMethod();
            methodToStart = method.getName();
            DIDTrace configuredTrace = method.getAnnotation(DIDTrace.class);
            if (configuredTrace != null) {
                methodToEnd = configuredTrace.traceUntilMethod();
            }
        } else if (sig instanceof ConstructorSignature) {
            ConstructorSignature cSig = (ConstructorSignature) sig;
            DIDTrace configuredTrace = (DIDTrace) cSig.getConstructor().getAnnotation(DIDTrace.class);
            if (configuredTrace != null) {
                methodToEnd = configuredTrace.traceUntilMethod();
            }
            methodToStart = className;
        }

        StopWatch stopWatch = null;
        // Only a call without its own traceUntilMethod can close a pending stopwatch; e.g. load()
        // marked with traceUntilMethod "show" stores its stopwatch under "show", then show()
        // removes it, runs, and logs "total time from load --> show".
        if (methodToEnd.isEmpty()) {
            stopWatch = stopWatchMap.remove(methodToStart);
        }

        if (stopWatch == null) {
            // Start timing on a new stopwatch.
            stopWatch = new StopWatch(methodToStart);
            // If proceed throws, the stopwatch is neither stored nor logged, and stale timers are
            // not pruned.
            Object result = joinPoint.proceed();

            if (!methodToEnd.isEmpty()) {
                // A second pending call with the same traceUntilMethod replaces the earlier
                // stopwatch.
                stopWatchMap.put(methodToEnd, stopWatch);
            } else {
                stopWatch.stop();
                if (methodToStart != null) {
                    Log.d(tag, buildLogMessage(stopWatch.getOrigin(), methodToStart, stopWatch.getTotalTimeMillis()));
                }
            }

            // Pruning runs only on this path, after a new stopwatch was created.
            removeStaleTimers();
            return result;
        }

        // End timing and report on an existing stopwatch.
        Object result = joinPoint.proceed();
        stopWatch.stop();
        if (methodToStart != null) {
            Log.d(tag, buildLogMessage(stopWatch.getOrigin(), methodToStart, stopWatch.getTotalTimeMillis()));
        }

        return result;
    }

    private String buildLogMessage(String origin, String currentMethod, long duration) {
        StringBuilder result = new StringBuilder("TRACE --> ");
        // Compared ignoring case; with equal names the message reads e.g. "TRACE --> load -->
        // [12ms]".
        if (!origin.equalsIgnoreCase(currentMethod)) {
            result.append("total time from ").append(origin).append(" --> ").append(currentMethod);
        } else {
            result.append(currentMethod);
        }

        result.append(" --> [").append(duration).append("ms]");
        return result.toString();
    }

    @Pointcut(POINTCUT_METHOD)
    public void methodAnnotatedWithDIDTrace() {
    }

    @Pointcut(POINTCUT_CONSTRUCTOR)
    public void constructorAnnotatedWithDIDTrace() {
    }

    // Removes any stopwatch which has been running for too long, e.g. one that never ended.
    private void removeStaleTimers() {
        Iterator<Map.Entry<String, StopWatch>> iterator = stopWatchMap.entrySet().iterator();
        while (iterator.hasNext()) {
            StopWatch value = iterator.next().getValue();
            if (value.getElapsedTimeMillis() >= MAX_STOPWATCH_TIME) {
                iterator.remove();
            }
        }
    }

    private String getClassName(Signature sig) {
        // For example "com.x.Foo" becomes "Foo"; a nested class keeps its "Outer$Inner" form.
        String className = sig.getDeclaringType().getName();
        int index = className.lastIndexOf('.');
        if (index != -1) {
            className = className.substring(index + 1);
        }
        return className;
    }

    private static boolean isDebugBuild() {
        // Reads BuildConfig.DEBUG of the current package through reflection on ActivityThread; any
        // failure is logged and cached as false, so it is not retried.
        if (enabled == null) {
            try {
                Class<?> at = Class.forName("android.app.ActivityThread");
                Method getPackageName = at.getMethod("currentPackageName");
                String packageName = (String) getPackageName.invoke(null, (Object[]) null);

                Class<?> klass = Class.forName(packageName + ".BuildConfig");
                Field DEBUG = klass.getField("DEBUG");
                DEBUG.setAccessible(true);
                enabled = DEBUG.getBoolean(null);
            } catch (Throwable t) {
                Log.i("OneID:TraceAspect", "Unable to determine DEBUG state, assuming false", t);
                enabled = false;
            }
        }
        return enabled;
    }
}
