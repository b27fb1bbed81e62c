/*
 * Deploys a list of key files to the device one at a time through IngenicoConfigurationHelper,
 * forwarding per-file status to an overall listener and returning one ERROR_ID for the whole
 * batch. Each file gets its own listener that logs the file name and records failure in the result
 * field. That field is checked before each deploy, so the loop breaks once a failure has been
 * reported, and the overall listener hears finishedSuccessfully only if the result is still
 * success after the loop.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.operation.DisplayPromptResolver;
import com.fenterio.terminal.ingenico.util.KeyFileSource;
import com.alnolix.rba_sdk.ERROR_ID;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper for deploying a batch of key updates to the device.  Returns back status via two callbacks (for each item deployed and for entire operation).
 */
public class KeyUpdateDeployer {
    private static final Logger logger = LoggerFactory.getLogger(KeyUpdateDeployer.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, KeyUpdateDeployer.class.getName());

    // defaulted to success; if an item fails to update, this will be set to failure
    private ERROR_ID result = ERROR_ID.RESULT_SUCCESS;

    public ERROR_ID deployKeyUpdates(final List<KeyFileSource> keyUpdateItems, final IngenicoConfigurationHelper ingenicoConfigurationHelper, final IngenicoDeployListener overallDeployListener) {
        // A null or empty list, or a missing helper, deploys nothing: the listener gets a single
        // UNKNOWN error and RESULT_ERROR is returned.
        if (keyUpdateItems == null || keyUpdateItems.isEmpty() || ingenicoConfigurationHelper == null) {
            if (overallDeployListener != null) {
                overallDeployListener.finishedWithError(new IngenicoErrorHolder(IngenicoFileWriteStatus.UNKNOWN));
            }
            return ERROR_ID.RESULT_ERROR;
        }
        for (final KeyFileSource keyUpdateItem : keyUpdateItems) {
            // The listener captures the current item so that log lines name the right file, and
            // its error path sets the shared result that stops the loop.
            final IngenicoDeployListener deployListener = new IngenicoDeployListener() {
                @Override
                public void onStatusUpdate(IngenicoFileWriteStatus status) {
                    if (overallDeployListener != null) {
                        overallDeployListener.onStatusUpdate(status);
                    }
                }

                @Override
                public void finishedWithError(IngenicoErrorHolder ingenicoError) {
                    commerceLogger.error("unable to deploy file: {} to device", keyUpdateItem.keyFile);
                    if (overallDeployListener != null) {
                        overallDeployListener.finishedWithError(ingenicoError);
                    }
                    result = ERROR_ID.RESULT_ERROR_FILE_OPERATION;
                }

                @Override
                public void finishedSuccessfully() {
                    commerceLogger.info("deployed file: {} to device", keyUpdateItem.keyFile);
                }
            };
            // Only failures reported before the next iteration starts are seen here; with three
            // files where the second fails, the third is never deployed and
            // RESULT_ERROR_FILE_OPERATION is returned.
            if (result != ERROR_ID.RESULT_SUCCESS) {
                break;
            }

            ingenicoConfigurationHelper.deployInputStream(keyUpdateItem.keyFile, keyUpdateItem.keyStream, DisplayPromptResolver.instance.getFileEncodingFormat(), deployListener);
        }

        // inform the listener of success or failure at the end of the operation
        if (result == ERROR_ID.RESULT_SUCCESS && overallDeployListener != null) {
            // Success is reported once for the whole batch, never for each file; files that
            // succeed are only logged.
            overallDeployListener.finishedSuccessfully();
        }

        return result;
    }
}
