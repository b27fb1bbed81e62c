package com.fenterio.commerce.datatype.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Used to indicate the module or CSDK version that this element was first supported in.
 */
@Documented
@Target(value = {ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
public @interface SupportedSince {
  /**
   * The CSDK or module version in which the element was first supported.
   *
   */
  String Version();

}
