package com.fenterio.commerce.datatype.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Identifies elements that are used as part of CSDK's unit tests.
 */
@Documented
@Target(value = {ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
@Retention(value = RetentionPolicy.SOURCE)
public @interface CsdkUnitTest {
  /**
   * The ticket which contains the requirements for this unit test.
   *
   */
  String ticketNumber();

}
