/*
 * Pairs a key file's name with an input stream for its contents; both are fixed once constructed.
 */
package com.fenterio.terminal.ingenico.util;

import java.io.InputStream;

public class KeyFileSource {
    public final InputStream keyStream;
    public final String keyFile;

    public KeyFileSource(String keyFile, InputStream keyStream) {
        this.keyFile = keyFile;
        this.keyStream = keyStream;
    }
}
