package com.fenterio.terminal.ingenico.tms;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoDeployListener;
import com.fenterio.terminal.ingenico.IngenicoErrorHolder;
import com.fenterio.terminal.ingenico.IngenicoFileWriteStatus;
import com.fenterio.terminal.ingenico.RbaOperationRouter;
import com.fenterio.terminal.ingenico.IngenicoDeviceRegistry;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for deploying (sending to Ingenico devices) any files,
 * such as resource files and Ingenico PBT files.
 *
 */
@SuppressWarnings("deprecation")
public final class IngenicoDeployUtil
{
    /**
     * Every method here is static synchronized, so only one deploy or activation runs at a time
     * across the whole class.
     */
    private static final Logger logger = LoggerFactory.getLogger(IngenicoDeployUtil.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, IngenicoDeployUtil.class.getName());

    /**
     * Deploys with the 8-bit encoding. It returns false without any device call if the source is
     * null or the destination is blank. A null unpack means unpack only when the destination
     * contains .OGZ in any case, so "FORMS.ogz" is unpacked.
     */
    public static synchronized boolean deployFile(File sourceFile, String destFile, boolean doFast, Boolean unpack, IngenicoDeployListener deployListener)
    {
        if (sourceFile == null || ECLStringUtil.isNullOrEmpty(destFile, true))
        {
            return false;
        }
        // this needs to be unboxed because here we know it's non-null.
        boolean doUnpack = unpack == null ? destFile.toUpperCase().contains(".OGZ") : unpack.booleanValue();
        return deployFileInternal(sourceFile, destFile, IngenicoFileEncodingFormat.BIT_8.getId(),doUnpack, doFast, deployListener);
    }

    /**
     * Same as deployFile, but the encoding id is chosen by the caller, for example
     * IngenicoFileEncodingFormat.BIT_7.getId(). A blank id also returns false with no device call.
     */
    public static synchronized boolean deployFileWithEncoding(File sourceFile, String destFile, String encodingFormat, boolean doFast, Boolean unpack, IngenicoDeployListener deployListener)
    {
        if (sourceFile == null || ECLStringUtil.isNullOrEmpty(destFile, true) || ECLStringUtil.isNullOrEmpty(encodingFormat, true))
        {
            return false;
        }
        // this needs to be unboxed because here we know it's non-null.
        boolean doUnpack = unpack == null ? destFile.toUpperCase().contains(".OGZ") : unpack.booleanValue();
        return deployFileInternal(sourceFile, destFile, encodingFormat,doUnpack, doFast, deployListener);
    }

    /**
     * Internally downloads a file.
     * @param sourceFile The source file (where this file is found).  Must not be null.
     * @param destFile The full path to the destination file to be created.  Must not be null.
     * @param encodingFormat used to specify encoding format of the special characters (for file names mainly)
     * @param doUnpack specifies if the file should be unpacked or not
     * @param doFast specifies if the file should be downloaded in "fast" mode or not.
     * @param deployListener a listener that will receive updates of the download status and when the download has finished.  May be null.
     *
     * @return true if deployed successfully.  False in all other cases.
     */
    private static synchronized boolean deployFileInternal(File sourceFile, String destFile, String encodingFormat, boolean doUnpack, boolean doFast, IngenicoDeployListener deployListener)
    {
        String resourceFilePath = sourceFile.getAbsolutePath();
        commerceLogger.info("Deploying resource file: {} with file path of {}", destFile, resourceFilePath);
        boolean ret = false;
        // The last argument is re-read from the device registry on every deploy and tells the
        // router whether a UPP or Axium device is registered.
        ERROR_ID result = RbaOperationRouter.INSTANCE.downloadFile(resourceFilePath, destFile, encodingFormat,doUnpack, doFast, IngenicoDeviceRegistry.getInstance().hasUppOrAxiumDevice());

        if (result == ERROR_ID.RESULT_SUCCESS)
        {
            commerceLogger.info("Resource file {} successfully deployed.", resourceFilePath);

            if (deployListener != null)
            {
                // notify the listener that it's complete
                deployListener.onStatusUpdate(IngenicoFileWriteStatus.SUCCESS);
                deployListener.finishedSuccessfully();
            }

            ret = true;
        }
        else
        {
            // On failure, the resource status is read right after the failed call, before any
            // other device command. The listener then gets that status first and the error second.
            String fileWriteStatusCode = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P62_RES_STATUS);
            IngenicoFileWriteStatus fileWriteStatus = IngenicoFileWriteStatus.getFileWriteStatusById(fileWriteStatusCode);
            commerceLogger.error("Deploying resource file {} FAILED with status {} and error {}", resourceFilePath, fileWriteStatus, result);
            if (deployListener != null)
            {
                deployListener.onStatusUpdate(fileWriteStatus);
                deployListener.finishedWithError(new IngenicoErrorHolder(result));
            }
        }
        return ret;
    }

    /**
     * Writes fileContents as a new file named filename on the device. A blank name or blank
     * contents returns false with no device call and no listener callback.
     */
    public static synchronized boolean deployPBTFile(String filename, String fileContents, IngenicoDeployListener deployListener)
    {
        if (ECLStringUtil.isNullOrEmpty(filename, true) || ECLStringUtil.isNullOrEmpty(fileContents, true)) return false;
        ERROR_ID result;
        boolean hasSuccessfullyDeployedPBTFile = false;

        result = RbaOperationRouter.INSTANCE.createNewFileOnDevice(fileContents, filename, true, true);

        if(result == ERROR_ID.RESULT_SUCCESS)
        {
            commerceLogger.debug("IngenicoDeployUtil::deployPBTFile - successfully deployed PBT {}", filename);

            if (deployListener != null)
            {
                deployListener.onStatusUpdate(IngenicoFileWriteStatus.SUCCESS);
                deployListener.finishedSuccessfully();
            }
            hasSuccessfullyDeployedPBTFile = true;
        }
        else
        {
            commerceLogger.error("IngenicoDeployUtil::deployPBTFile - failed to deploy PBT {}", filename);
            String fileWriteStatusCode = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P62_RES_STATUS);
            IngenicoFileWriteStatus fileWriteStatus = IngenicoFileWriteStatus.getFileWriteStatusById(fileWriteStatusCode);

            if (deployListener != null)
            {
                deployListener.onStatusUpdate(fileWriteStatus);
                deployListener.finishedWithError(new IngenicoErrorHolder(result));
            }
        }
        return hasSuccessfullyDeployedPBTFile;
    }

    /**
     * Activates a file already on the device. A blank filename returns false without notifying the
     * listener. Otherwise the listener gets exactly one of the success or failure callbacks.
     */
    public static synchronized boolean activateDeployedFile(String filename, IngenicoActivateFileListener listener)
    {
        if (ECLStringUtil.isNullOrEmpty(filename, true)) return false;
        ERROR_ID result;
        boolean hasSuccesfullyActivatedFile = false;

        commerceLogger.debug("IngenicoDeployUtil::activateDeployedFile - activating file on device: {}", filename);
        result = RbaOperationRouter.INSTANCE.activateFile(filename);

        if(result == ERROR_ID.RESULT_SUCCESS)
        {
            commerceLogger.debug("IngenicoDeployUtil::activateDeployedFile - successfully activated file {}", filename);
            hasSuccesfullyActivatedFile = true;

            if (listener != null)
            {
                listener.onSuccessfullyActivatedFile();
            }
        }
        else
        {
            commerceLogger.error("IngenicoDeployUtil::activateDeployedFile - failed to activate file {}", filename);

            if (listener != null)
            {
                listener.onFailedToActivateFile();
            }
        }
        return hasSuccesfullyActivatedFile;
    }
}
