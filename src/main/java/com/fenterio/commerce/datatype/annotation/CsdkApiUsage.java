package com.fenterio.commerce.datatype.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Identifies elements (classes, methods, fields, etc.) that are associated with the CSDK
 * public API. An element may be annotated to indicate it's usage as:
 * <OL>
 * <LI>an operation which the merchant developer would code against, for example, Transaction
 * class or associated method or
 * <LI>a testing element which was implemented as part of CSDK unit, integration, or
 * regression testing.
 * </OL>
 */
@Documented
@Target(value = {ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
public @interface CsdkApiUsage {
  /**
   * Identifies the type of element under consideration.
   */
  ApiUsageType apiType();

}
