package com.fenterio.commerce.datatype.annotation;

/**
 * Identifies the type of change made to the element, whether it has been added (for the first
 * time) or updated (changed).
 */
public enum ECLApiChangeType {
  /**
   * The element is being added with this change (originally created in this version).
   */
  Add,
  /**
   * The element was modified with this change (originally created in an earlier version).
   */
  Update
}
