package com.fenterio.commerce;

import com.fenterio.commerce.datatype.checkreader.ECLCheckScanOptions;

/**
 * <p>
 * ECLCheckReaderInterface Interface
 * <p>
 * Interface consisting of methods to scan a check
 * Interface consistant de méthodes de numérisation d'un chèque
 * </p>
 */
public interface ECLCheckReaderInterface extends ECLDeviceInterface
{

    /**
     * scanCheck
     * <p>
     * The method that will tell the check reader to scan an individual check.
     * La méthode permettant d'indiquer au lecteur de chèque de scanner un chèque individuel.
     * </p>
     *
     * @param scanOptions options for the scan
     * @param listener Listener to be invoked when the scan check succeeds or fails
     */
    public void scanCheck(ECLCheckScanOptions scanOptions, ECLCheckReaderScanCheckListener listener);

    /**
     * completeScan
     * <p>
     * Call this to continue checkReaderInterface scanCheck
     * call this method to either continue or abort the scan
     *  Appelle ceci pour continuer checkReaderInterface scanCheck
     *  appel cette méthode pour continuer ou abandonner le scan
     * </p>
     *
     * @param acceptOrDecline indicates if the transaction should continue after the scan check
     * @param listener Interface: ECLCheckReaderScanCheckListener Listener to be invoked when the scan check succeeds or fails
     */
    public void completeScan(boolean acceptOrDecline, ECLCheckReaderScanCheckListener listener);

    /**
     * abortScan
     * <p>
     * Call this method to abort the scanning operation
     * Appelle cette méthode pour abandonner l'opération de scan
     * </p>
     *
     * @param listener provides a means of notify of : abortScan
     */
    public void abortScan(ECLCheckReaderAbortListener listener);

    /**
     * getName
     * <p>
     * Gets the user-friendly name of the check reader
     * Obtient le nom convivial du lecteur de chèque
     * </p>
     *
     * @return The friendly name of the check reader
     */
    public String getName();

    /**
     * getModel
     * <p>
     * Gets the model name of the check reader
     * Obtient le nom du modèle de lecteur de chèque
     * </p>
     *
     * @return The model name of the check reader
     */
    public String getModel();

    /**
     * getSerialNumber
     * <p>
     * Gets the serial number of the check reader
     * Obtient le numéro de série du lecteur de chèque
     * </p>
     * @return The serial number of the check reader
     */
    public String getSerialNumber();
}
