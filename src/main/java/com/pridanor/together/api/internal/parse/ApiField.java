/*
 * Marks a field with an optional name that is kept at runtime, so reflection can read it from a
 * field.
 */
package com.pridanor.together.api.internal.parse;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ApiField {
    String name() default "";
}
