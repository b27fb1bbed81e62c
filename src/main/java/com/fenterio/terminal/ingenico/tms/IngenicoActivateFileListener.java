/*
 * Callbacks that report whether activating a deployed device file succeeded.
 */
package com.fenterio.terminal.ingenico.tms;

public interface IngenicoActivateFileListener
{
	public void onSuccessfullyActivatedFile();
	public void onFailedToActivateFile();
}
