package com.evtetec.id.android.log;

/**
 * Counts one invocation of an instrumented element, keyed by the element and the first caller
 * outside the SDK found in the stack taken at the call.
 */
public class DIDInvocationCountRunnable implements Runnable {

    private static final String SDK_PACKAGE = "com.evtetec.id.android";

    private final String methodName;
    private final Throwable calleeMethodStacktrace;

    public DIDInvocationCountRunnable(String methodName, Throwable calleeMethodStacktrace) {
        this.methodName = methodName;
        this.calleeMethodStacktrace = calleeMethodStacktrace;
    }

    @Override
    public void run() {
        String caller = "internal";
        for (StackTraceElement element : calleeMethodStacktrace.getStackTrace()) {
            String className = element.getClassName();
            if (!className.startsWith(SDK_PACKAGE) && !className.startsWith("org.aspectj")) {
                caller = className;
                break;
            }
        }
        DIDInvocationCountTracker.logInvocation(methodName + " <- " + caller);
    }
}
