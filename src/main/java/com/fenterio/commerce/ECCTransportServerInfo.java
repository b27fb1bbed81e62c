package com.fenterio.commerce;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * Transport server properties
 *
 */
public interface ECCTransportServerInfo
{
    /** 
     * Get the URL of the server.
     * 
     * @return The URL. Return null if URL is not needed.
     * @throws MalformedURLException 
     */
    URL getUrl() throws MalformedURLException;
    
    /** 
     * Specifies if the adapter is a plugin.
     */
    boolean isExternal();
    
    /** 
     * Specifies if the adapter requires a username and password.
     */
    boolean isUsernamePasswordRequired();
    
    /** 
     * Get the username to be used when making authenticating requests.
     */
    ECCSensitiveDataInterface getUsername();
    
    /** 
     * Get the password to be used when making authenticating requests.
     */
    ECCSensitiveDataInterface getPassword();
    
    /**
     * 
     * @return the proxy information.  It may be null if the proxy should not be used.  It could also 
     * be unset which means null.
     */
    ECLProxyInfo getProxyInfo() throws ECLCommerceException;
}
