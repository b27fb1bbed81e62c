/*
 * Collects certificate files together with a keystore password and date. Files are appended one at
 * a time to an initially empty list, and the password and date stay null until their setters run.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>ECLCertificateInfo</h1>
 * This class represents the certificate information send back from certificate server
 *
 */
@SupportedSince(Version = "5.5.0")
public class ECLCertificateInfo
{
   private List<ECLCertificateFile> certificateFiles;
   private byte[] keystorePassword;
   private String keystoreDate;

   public ECLCertificateInfo()
   {
      certificateFiles = new ArrayList<>();
      keystorePassword = null;
   }

   public List<ECLCertificateFile> getCertificateFiles()
   {
      // Returns the live list rather than a copy, so changes made through it also change this
      // object.
      return certificateFiles;
   }

   public void addCertificateFile(ECLCertificateFile certificateFile)
   {
      certificateFiles.add(certificateFile);
   }

   public String getKeystoreDate()
   {
      return keystoreDate;
   }

   public byte[] getKeystorePassword()
   {
      return keystorePassword;
   }

   /**
    * Keeps the given array itself, so later changes to that array are seen through
    * getKeystorePassword.
    */
   public void setKeystorePassword(byte[] keystorePassword)
   {
      this.keystorePassword = keystorePassword;
   }

   public void setKeystoreDate(String keystoreDate)
   {
      this.keystoreDate = keystoreDate;
   }
}
