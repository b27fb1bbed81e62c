package com.fenterio.commerce;

/**
 * Base of the criteria used to search the gateway (transactions, batches).
 */
public interface ECLSearchCriteriaInterface {
}
