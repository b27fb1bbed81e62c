/*
 * Builds store-and-forward objects backed by native code. It loads the native libraries one after
 * another, runs native factory initialization, and wraps the gateway, listener and logger in JNI
 * adapters. It then initializes the new StoreAndForward and returns null if any step fails. The
 * public entry point passes no network checker, while a package-private overload accepts one.
 * setRuntimeContext ignores its argument.
 */
package com.fenterio.commerce.saf;

import com.fenterio.commerce.ECLGatewayAdapterInterface;
import com.fenterio.commerce.ECLStoreAndForwardFactoryInterface;
import com.fenterio.commerce.ECLStoreAndForwardInterface;
import com.fenterio.commerce.ECLStoreAndForwardListener;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import org.slf4j.LoggerFactory;

public class StoreAndForwardFactory implements ECLStoreAndForwardFactoryInterface {

    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(StoreAndForwardFactory.class);

    @Override
    public ECLStoreAndForwardInterface createStoreAndForward(ECLGatewayAdapterInterface gateway,
                                                             ECLStoreAndForwardListener safListener,
                                                             CommerceLogger commerceLogger) {
        return createStoreAndForward(gateway, safListener, commerceLogger, null);
    }

    /**
     * Every failure path returns null rather than throwing, so callers must null-check the result.
     * The native libraries must be loaded before initialize_ is called, because initialize_ is
     * itself native.
     */
    ECLStoreAndForwardInterface createStoreAndForward(ECLGatewayAdapterInterface gateway,
                                                             ECLStoreAndForwardListener safListener,
                                                             CommerceLogger commerceLogger,
                                                             NetworkChecker networkChecker) {
        if (!loadNativeDynamicLibraries()) {
            return null;
        }

        if (!initialize_()) {
            logger.error("Failed to initialize StoreAndForwardFactory");
            return null;
        }

        JniGatewayAdapter gatewayAdapter = new JniGatewayAdapter(gateway);
        JniSafListener jniSafListener = new JniSafListener(safListener);
        Logger safLogger = new Logger(commerceLogger);
        StoreAndForward saf = new StoreAndForward(gatewayAdapter, jniSafListener, safLogger, networkChecker);
        if (!saf.initialize()) {
            logger.error("Failed to initialize StoreAndForward");
            return null;
        }
        return saf;
    }

    @Override
    public void setRuntimeContext(Object context) {

    }

    /**
     * Tests the two vendor properties case-insensitively for "android". Missing properties default
     * to "", so the check returns false instead of throwing.
     */
    private static boolean isAndroid() {
        final String ANDROID = "android";
        boolean isAndroid =
                System.getProperty("java.vm.vendor", "").toLowerCase().contains(ANDROID) ||
                        System.getProperty("java.vendor", "").toLowerCase().contains(ANDROID);
        return isAndroid;
    }

    /**
     * Only UnsatisfiedLinkError is caught and turned into false, so other errors from loadLibrary
     * propagate to the caller.
     */
    private static boolean loadNativeDynamicLibrary(final String libname) {
        try {
            logger.debug("Loading " + libname + " native library");
            System.loadLibrary(libname);
            return true;
        } catch (UnsatisfiedLinkError e) {
            logger.error("Failed to load " + libname + " native library: " + e);
            return false;
        }
    }

    private static boolean loadNativeDynamicLibraries() {
        // The && short-circuits, so loading stops at the first failure. For example, if
        // "dataformats" fails, "hostmodule-api" and "saf" are never attempted and the method
        // returns false. On Android, "c++_shared" is loaded before all the others.
        boolean success = true;
        if (isAndroid()) {
            success = success && loadNativeDynamicLibrary("c++_shared");
        }
        success = success && loadNativeDynamicLibrary("csdkutility");
        success = success && loadNativeDynamicLibrary("dataformats");
        success = success && loadNativeDynamicLibrary("hostmodule-api");
        success = success && loadNativeDynamicLibrary("saf");
        return success;
    }

    private native boolean initialize_();
}
