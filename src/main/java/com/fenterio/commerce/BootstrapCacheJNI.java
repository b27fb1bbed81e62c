/*
 * Declares native calls that store and return payment gateway bytes, either under a caller-given
 * preferences key or with no key.
 */
package com.fenterio.commerce;

public class BootstrapCacheJNI {
	public native boolean cachePaymentGatewayInformation(String defaultSDKSavedPreferencesKey,
			byte[] paymentGatewayInformation);
	
	public native byte[] retrieveCachedPaymentGatewayInformation(String defaultSDKSavedPreferencesKey);
	
	public native boolean cachePaymentGatewayInformation(byte[] paymentGatewayInformation);
	
	public native byte[] retrieveCachedPaymentGatewayInformation();
}
