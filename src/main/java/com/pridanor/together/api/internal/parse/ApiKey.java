/*
 * Marks a field with an optional name. Like ApiField, it is kept at runtime for reflective lookup.
 */
package com.pridanor.together.api.internal.parse;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ApiKey {
    String name() default "";
}
