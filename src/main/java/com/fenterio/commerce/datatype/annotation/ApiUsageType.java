package com.fenterio.commerce.datatype.annotation;

/**
 * The type of API usage. There are operations provided by the CSDK for merchant developers or
 * test code provided by the CSDK for automated testing of the CSDK by the CSDK team.
 *
 */
public enum ApiUsageType {
  /**
   * Indicates an operation for use by the merchant developer.
   */
  OPERATION,
  /**
   * Indicates testing code provided by CSDK which is used as part of automated testing of the
   * CSDK.
   */
  TEST
}
