/*
 * Base for responses tied to an SDK message id given at construction; subclasses implement handle,
 * and dispatch reads that message's parameters through a new IngenicoOperation created with a null
 * argument.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.Response;
import com.fenterio.terminal.ingenico.ResponseHandler;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.alnolix.rba_sdk.MESSAGE_ID;

public abstract class ResponseBase implements Response {

  private final MESSAGE_ID messageId;

  protected ResponseBase(MESSAGE_ID messageId) {
    this.messageId = messageId;
  }

  protected void dispatch() {
    new IngenicoOperation(null).readMessageParameters(messageId);
  }

  @Override
  public abstract void handle(ResponseHandler responseHandler);

  public MESSAGE_ID getMessageId() {
    return messageId;
  }
}
