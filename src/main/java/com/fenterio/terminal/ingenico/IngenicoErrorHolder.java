/*
 * Carries a single failure from the device layer: either an SDK process-message error or a
 * file-write status. Each constructor fills one field and leaves the other null, so callers tell
 * the kind apart by which getter returns non-null.
 */
package com.fenterio.terminal.ingenico;

import com.alnolix.rba_sdk.ERROR_ID;

public class IngenicoErrorHolder {
  private ERROR_ID processMessageError;
  private IngenicoFileWriteStatus fileWriteStatusError;

  public IngenicoErrorHolder(ERROR_ID ingenicoProcessMessageError) {
    this.processMessageError = ingenicoProcessMessageError;
  }

  public IngenicoErrorHolder(IngenicoFileWriteStatus ingenicoFileWriteStatusError) {
    this.fileWriteStatusError = ingenicoFileWriteStatusError;
  }

  public ERROR_ID getProcessMessageError() {
    return processMessageError;
  }

  public void setProcessMessageError(ERROR_ID processMessageError) {
    this.processMessageError = processMessageError;
  }

  public IngenicoFileWriteStatus getFileWriteStatusError() {
    return fileWriteStatusError;
  }

  public void setFileWriteStatusError(IngenicoFileWriteStatus fileWriteStatusError) {
    this.fileWriteStatusError = fileWriteStatusError;
  }
}
