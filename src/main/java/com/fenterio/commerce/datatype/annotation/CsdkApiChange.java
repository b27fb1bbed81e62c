package com.fenterio.commerce.datatype.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Identifies elements (classes, methods, fields, etc.) that have been added or modified in the
 * public CSDK API.
 */
@Documented
@Target(value = {ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
public @interface CsdkApiChange {
    /**
     * The CSDK version in which the element first appeared or changed.
     */
    String version();

    /**
     * Identifies whether this change indicated a new element being added or a modification of an
     * existing element.
     */
    ECLApiChangeType type();

}
