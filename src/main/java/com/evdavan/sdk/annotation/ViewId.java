/*
 * Runtime field annotation holding a resource name and type, which ViewInjector reads by
 * reflection to fill the field.
 */
package com.evdavan.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field that ViewInjector fills: the resource is looked up by name and type in the
 * host package.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewId {
    String name();

    String type();
}
