/**
 * Stand-in for the camera SDK's annotation that ties a shadow-service config field name to a
 * constant; the SDK can't be had here. Kept at run time on fields (enum constants).
 */
package com.lib.sdk.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ShadowConfigNameLink {
    String fieldName();

    String comment() default "";

    boolean isOnlyRead() default false;
}
