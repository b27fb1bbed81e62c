package com.fenterio.commerce.datatype.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates a defect exists with a program element. The field specifies the defect id from the
 * issue tracking system.
 */
@Documented
@Target(value = {ElementType.TYPE, ElementType.METHOD})
@Retention(value= RetentionPolicy.RUNTIME)
public @interface Defect {

  // Runtime retention means the defect id can be read by reflection from the annotated class or
  // method.
  String ID();

}
