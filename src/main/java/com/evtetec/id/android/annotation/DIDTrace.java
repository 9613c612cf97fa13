package com.evtetec.id.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method or constructor whose execution time {@link TraceAspect} logs. With
 * traceUntilMethod set, the time runs on until the named method finishes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface DIDTrace {
    String traceUntilMethod() default "";
}
