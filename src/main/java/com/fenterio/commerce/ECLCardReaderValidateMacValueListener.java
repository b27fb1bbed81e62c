/*
 * Operation listener whose result type is Boolean; it adds no callbacks of its own.
 */
package com.fenterio.commerce;

public interface ECLCardReaderValidateMacValueListener extends ECLCardReaderOperationListener<Boolean> {
}
