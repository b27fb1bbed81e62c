/*
 * Holds one certificate file as a connection parameter, a file name and a contents stream, set
 * once in the constructor and only read afterwards through the getters.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.io.InputStream;

/**
 * <h1>ECLCertificateFile</h1>
 * This class represents the certificate file information sent back from certificate server
 *
 */
@SupportedSince(Version = "5.5.0")
public class ECLCertificateFile
{
    private ECLConnectionParameter eclConnectionParameter;
    private String filename;
    private InputStream fileContents;

    /**
     * Stores the three references as given, with no null checks; the stream is neither read nor
     * closed here.
     */
    public ECLCertificateFile(ECLConnectionParameter eclConnectionParameter, String filename, InputStream fileContents)
    {
        this.eclConnectionParameter = eclConnectionParameter;
        this.filename = filename;
        this.fileContents = fileContents;
    }

    public ECLConnectionParameter getEclConnectionParameter() { return this.eclConnectionParameter; }

    public String getFilename() { return this.filename; }

    public InputStream getFileContents() { return this.fileContents; }
}
