/*
 * Declares native methods only, whose work happens outside Java: one builds a byte array from
 * password, salt, environment hash, iteration settings and key length; two pairs map byte arrays
 * with a key, or with iteration settings, salt, IV and secret.
 */
package com.fenterio.commerce;

public class SecurityJNI {
    public native byte[] generateKey(float maxSecurityFcn, float developerDefinedIterationFcn, 
        byte iterationSetting, byte[] developerDefinedPassword, byte[] salt, 
        byte[] envHash, int keylen);

    public native byte[] encryptForTransient(byte[] key, byte[] plainText);
    
    public native byte[] decryptForTransient(byte[] key, byte[] cipherText);
    
    public native byte[] encryptForPersistent(float maxSecurityFcn, float developerDefinedIterationFcn, 
        byte iterationSetting, byte[] salt, byte[] iv, byte[] plainText, byte[] secret);
        
    public native byte[] decryptForPersistent(float maxSecurityFcn, float developerDefinedIterationFcn, 
        byte iterationSetting, byte[] salt, byte[] iv, byte[] cipherText, byte[] secret);
        
    /**
     * Takes iterationSetting as an int here, while the other methods pass it as a byte.
     */
    public native int calculateIterationCount(int iterationSetting, int envHash);  
}
