/*
 * Checked exception that only carries an IngenicoRbaWrapperError, read back through getError; no
 * message or cause is set.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public class IngenicoRbaWrapperException2 extends Exception {
  private static final long serialVersionUID = 6966087718455380850L;

  private final IngenicoRbaWrapperError error;
  
  public IngenicoRbaWrapperException2(IngenicoRbaWrapperError rbaWrapperError) {
    error = rbaWrapperError;
  }
  
  public IngenicoRbaWrapperError getError() {
    return error;
  }

}
