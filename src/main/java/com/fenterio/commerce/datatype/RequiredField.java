/*
 * Marks fields as required. Runtime retention lets ECLTransactionLevel3Info.Builder find it by
 * reflection, and the Builder uses errorMessageWhenMissing as the IllegalStateException message
 * when the field is unset.
 */
package com.fenterio.commerce.datatype;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@interface RequiredField
{
    /**
     * Error message to use when constructing the exception
     */
    String errorMessageWhenMissing();
}
