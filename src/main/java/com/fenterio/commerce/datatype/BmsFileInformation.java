/*
 * Pairs a file name with its input stream and an action id, and sorts the file into a BmsFileType
 * from its name once, at construction. All four fields are final, and the getters return them as
 * stored.
 */
package com.fenterio.commerce.datatype;

import java.io.InputStream;

/**
 * <h1>BmsFileInformation</h1>
 * Public data type class to keep track of a specific file,
 * its input stream and the ActionId.
 *
 */
public class BmsFileInformation
{
    private final String fileName;
    private final InputStream inputStream;
    private final String actionId;
    private final BmsFileType fileType;

    public BmsFileInformation(String fileName, InputStream inputStream,
                              String actionId) {
        this.fileName = fileName;
        this.inputStream = inputStream;
        this.actionId = actionId;

        // The substring match is case-sensitive and BIN is checked before CERT, so "CERT_BIN.dat"
        // becomes BIN and "bin.dat" becomes UNSET. A null file name throws NullPointerException
        // here.
        if(fileName.contains("BIN")) {
            this.fileType = BmsFileType.BIN;
        }
        else if(fileName.contains("CERT")) {
            this.fileType = BmsFileType.CERT;
        }
        else {
            this.fileType = BmsFileType.UNSET;
        }
    }

    public String getFileName() {
        return fileName;
    }
    public InputStream getInputStream() {
        return inputStream;
    }
    public String getActionId() {
        return actionId;
    }
    public BmsFileType getFileType() {
        return fileType;
    }
}
