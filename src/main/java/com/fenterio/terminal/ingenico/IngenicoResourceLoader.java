/*
 * Opens files bundled on the classpath for a given card reader model and terminal country. Both
 * public methods build the same path, "/" + model + "_" + ISO numeric country code + "/" +
 * filename. One returns the open stream, and the other copies the resource into a temporary file
 * through TempFileUtil. A missing resource becomes an IngenicoRbaWrapperException in both, and any
 * IOException does too.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.util.TempFileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class IngenicoResourceLoader {

    /**
     * Returns the stream still open, so the caller must close it. A missing resource throws with
     * the ModelNotSupported error type, which marks the model and country pair as having no
     * bundle.
     */
    public InputStream getBundleFileInputStream(String cardReaderModel,
                                                ECLCountryCode terminalCountryCode,
                                                String filename)
            throws IngenicoRbaWrapperException {
        InputStream result;

        String resourceFilePath = buildResourcePath(filename, cardReaderModel, terminalCountryCode);
        result = IngenicoRbaWrapper.class.getResourceAsStream(resourceFilePath);
        if (result == null) {
            throw new IngenicoRbaWrapperException(
                "IngenicoFileAccessManager::getCardReaderBundleFileInputStream couldn't find file: " + resourceFilePath,
                IngenicoRbaWrapperError.ConfigurationUpdateError.ModelNotSupported
            );
        }

        return result;
    }

    /**
     * Copies the resource into a temporary file and closes the stream before returning, so only
     * the file outlives the call. This error path sets no error type.
     */
    public File getBundleTempFile(String cardReaderModel,
                                  ECLCountryCode terminalCountryCode,
                                  String filename)
            throws IngenicoRbaWrapperException {
        File result;

        String resourceFilePath = buildResourcePath(filename, cardReaderModel, terminalCountryCode);
        // The outer catch covers the IOException that try-with-resources can raise while closing
        // the stream. The inner catch covers failures while writing the temporary file.
        try {
            try (InputStream inp = IngenicoRbaWrapper.class.getResourceAsStream(resourceFilePath)) {
                if (inp == null) {
                    throw new IngenicoRbaWrapperException(
                        "IngenicoFileAccessManager::getCardReaderBundleResourceTempFile couldn't find file: "
                            + resourceFilePath);
                }
                try {
                    result = TempFileUtil.saveStreamToTempFile(inp, true);
                } catch (IOException ioe) {
                    throw new IngenicoRbaWrapperException(String.format(
                        "IngenicoFileAccessManager::getCardReaderBundleResourceTempFile couldn't create temp file - %s (%s)",
                        resourceFilePath, ioe.getMessage()));
                }
            }
        } catch (IOException ioe) {
            throw new IngenicoRbaWrapperException(String.format(
                "IngenicoFileAccessManager::getCardReaderBundleResourceTempFile couldn't get resource as stream - %s (%s)",
                resourceFilePath, ioe.getMessage()));
        }

        return result;
    }

    /**
     * For model "m1", numeric code 840 and filename "cfg.txt" the path is "/m1_840/cfg.txt". The
     * leading slash makes getResourceAsStream look from the classpath root instead of from
     * IngenicoRbaWrapper's package.
     */
    private static String buildResourcePath(String filename, String cardReaderModel, ECLCountryCode countryCode) {
        return String.format("%s/%s", buildModelPath(cardReaderModel, countryCode), filename);
    }

    private static String buildModelPath(String cardReaderModel, ECLCountryCode countryCode) {
        return "/" + String.format("%s_%s", cardReaderModel, countryCode.getIsoNumericCode());
    }
}
