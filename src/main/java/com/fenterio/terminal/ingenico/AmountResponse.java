/*
 * Wraps an amount reply from the SDK; handle passes it to the handler's amount callback, then
 * calls dispatch.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class AmountResponse extends ResponseBase
{
	public AmountResponse(MESSAGE_ID messageId)
	{
		super(messageId);
	}

	@Override
	public void handle(ResponseHandler responseHandler)
	{
		responseHandler.handleAmount(this);
		dispatch();
	}
}
