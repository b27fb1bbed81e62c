/*
 * Receives the outcome of deploying a keys update file on behalf of the wrapper it holds. On
 * failure it reports a write failure and resets the device. On success it records a response
 * carrying the request's EMV key date, saves that date in configuration, announces the
 * configuration update step and hands off to the selected device operation. Intermediate write
 * statuses are ignored.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLCardReaderUpdateOperation;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.models.ConfigurationState;

class IngenicoRbaWrapper$14 implements IngenicoDeployListener
{

	IngenicoRbaWrapper$14(IngenicoRbaWrapper rbaWrapper, IngenicoKeysUpdateRequest keysUpdateRequest, 
			IngenicoRbaWrapper theWrapper)
	{
		this.outer = rbaWrapper;
	    this.keysUpdateRequest = keysUpdateRequest;
	    this.theWrapper = theWrapper;    
	}

	@Override
	public void onStatusUpdate(IngenicoFileWriteStatus ecrFileWriteStatus)
	{
	}

	@Override
	public void finishedWithError(IngenicoErrorHolder errorHolder)
	{
		// The configuration state drops to UNKNOWN only when a listener is present, while
		// resetDeviceState runs in every case.
		if (outer.operationListener != null)
		{
			outer.operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
			outer.configurationState = ConfigurationState.UNKNOWN;
		}
		outer.resetDeviceState();
	}

	@Override
	public void finishedSuccessfully()
	{
		// A fresh response replaces any earlier one on the wrapper before the key date is saved
		// and the next step is announced.
		outer.keysUpdateResponse = new IngenicoKeysUpdateResponse();
		outer.keysUpdateResponse.setUpdatedDate(keysUpdateRequest.getEmvKeyDate());
		outer.configurationHelper.setEmvKeyDate(theWrapper, keysUpdateRequest.getEmvKeyDate(), true, true);
		outer.deviceUpdateOperation.notifyOperation(ECLCardReaderUpdateOperation.APPLYING_CONFIGURATION_UPDATE);
		DeviceOperationSelector.INSTANCE.getOperation().operateUponEmvKeyUpdateSuccessful(theWrapper, IngenicoRbaWrapper.commerceLogger);
	}

	
	final IngenicoRbaWrapper outer;
	final IngenicoKeysUpdateRequest keysUpdateRequest;
	final IngenicoRbaWrapper theWrapper;

}
