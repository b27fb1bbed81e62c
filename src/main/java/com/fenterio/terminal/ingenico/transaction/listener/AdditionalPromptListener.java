package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * A segregated interface for dealing with Statuses and Errors coming from additional prompts.
 * <p/>
 * Please refer to AdditionalPrompt's doc.
 */
public interface AdditionalPromptListener {

	/**
	 * See {@link com.fenterio.terminal.ingenico.transaction.AdditionalPrompt}
	 * <p/>
	 * This will be invoked when there is an available status to show.
	 *
	 * @param status - the status.
	 */
	public void onPromptStatus(final IngenicoRbaWrapperStatus status);

	/**
	 * See {@link com.fenterio.terminal.ingenico.transaction.AdditionalPrompt}
	 * <p/>
	 * This will be invoked when the prompt's message has finished being shown.
	 */
	public void onPromptFinished();

	/**
	 * See {@link com.fenterio.terminal.ingenico.transaction.AdditionalPrompt}
	 * <p/>
	 * This will be invoked when the prompt's message could not be shown.
	 *
	 * @param error - the error why the additional prompt failed.
	 */
	public void onPromptError(final IngenicoRbaWrapperError error);

}
