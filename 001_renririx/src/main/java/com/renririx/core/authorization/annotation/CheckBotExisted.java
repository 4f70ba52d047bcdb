/*
 * Declares a marker annotation for methods that is kept at runtime, so reflection can find it.
 */
package com.renririx.core.authorization.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CheckBotExisted {
    String value() default "CheckBotExisted";
}
