/*
 * Three operating-system values, All, Android and Windows, with no fields or behavior.
 */
package com.fenterio.commerce;

public enum PluginOperatingSystem {
  All,
  Android,
  Windows;

}
