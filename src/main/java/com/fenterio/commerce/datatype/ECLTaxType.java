package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Represents the type of tax reported in LineDetail or other industry specific data if supported
 *
 * @since 4.0.0
 *
 */
@SupportedSince(Version = "4.0.0")
public enum ECLTaxType
{

     /** General sales tax */
     SALE_GENERAL,

     /** Impuesto sobre Ventas y Uso (IVU) state tax */
     IVU_STATE,

     /** Impuesto sobre Ventas y Uso (IVU) municipal tax */
     IVU_MUNICIPALITY
}
