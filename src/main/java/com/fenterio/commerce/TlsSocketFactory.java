/*
 * Builds one SSLContext whose only trust manager comes either from a key store filled with the
 * bundle's certificates or from the platform, and delegates socket creation to that context's
 * factory. Every socket the delegate returns passes through enableTls, which narrows its protocols
 * before the caller gets it. getTrustManager exposes the same trust manager the context uses, for
 * clients that need both the factory and its trust manager.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Socket factory for the HTTP clients that only speaks TLS 1.2 and 1.3. An internal client
 * (the SDK's own servers) trusts the CA certificates of the factory's bundle
 * (CommerceFactory.getDefaultTrustedCaCertificateBundle); an external client (a plugin's server)
 * trusts the platform's CA certificates. An internal client falls back to the platform's
 * certificates when no bundle is available.
 */
public class TlsSocketFactory extends SSLSocketFactory {
    private static final Logger logger = LoggerFactory.getLogger(TlsSocketFactory.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, TlsSocketFactory.class.getName());

    /**
     * Preference order: enableTls keeps this order, so TLSv1.3 is listed before TLSv1.2 among the
     * enabled protocols.
     */
    private static final List<String> TLS_PROTOCOLS = Arrays.asList("TLSv1.3", "TLSv1.2");

    private final SSLSocketFactory delegate;
    /**
     * The manager the SSLContext was initialized with, kept so getTrustManager returns exactly
     * that one.
     */
    private final X509TrustManager trustManager;

    public TlsSocketFactory(boolean internal) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
        // An external client, or an internal one without a usable bundle, ends up with a null key
        // store here.
        KeyStore trustedCertificates = internal ? loadCaBundle() : null;

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store selects the platform's trusted certificates.
        trustManagerFactory.init(trustedCertificates);
        // The first X509TrustManager the factory offers is used; trust managers of other kinds are
        // skipped.
        X509TrustManager x509TrustManager = null;
        for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                x509TrustManager = (X509TrustManager) manager;
                break;
            }
        }
        // Thrown from the constructor, so no factory exists without a trust manager.
        if (x509TrustManager == null) {
            throw new KeyStoreException("No X509 trust manager available");
        }
        trustManager = x509TrustManager;

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // No key managers, so no client certificate is offered; a null SecureRandom lets the
        // provider use its default source.
        sslContext.init(null, new TrustManager[]{trustManager}, null);
        delegate = sslContext.getSocketFactory();
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    /**
     * The bundle's certificates in a new key store, or null when there is no factory or no bundle.
     */
    private static KeyStore loadCaBundle() throws KeyStoreException, NoSuchAlgorithmException {
        // Either the factories or the bundle may be absent, and both cases lead to the platform's
        // certificates.
        byte[] bundle = ECLCommerce.commerceFactories != null
                ? ECLCommerce.commerceFactories.getDefaultTrustedCaCertificateBundle() : null;
        if (bundle == null || bundle.length == 0) {
            commerceLogger.debug("No trusted CA certificate bundle; using the platform's certificates");
            return null;
        }
        try {
            // generateCertificates reads every certificate in the stream, so one bundle may hold
            // several CAs.
            Collection<? extends Certificate> certificates =
                    CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(bundle));
            // A bundle that parses to nothing falls back to the platform instead of producing a
            // store that trusts no CA.
            if (certificates.isEmpty()) {
                commerceLogger.warn("Trusted CA certificate bundle holds no certificate; using the platform's certificates");
                return null;
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initializes an empty key store; setCertificateEntry throws on a
            // store that was never loaded.
            keyStore.load(null, null);
            int index = 0;
            for (Certificate certificate : certificates) {
                // Aliases ca-0, ca-1 and so on are unique, so no certificate replaces another in
                // the store.
                keyStore.setCertificateEntry("ca-" + index++, certificate);
            }
            return keyStore;
        } catch (CertificateException | IOException e) {
            // A bundle that cannot be parsed fails the constructor; unlike an empty bundle, it
            // does not fall back to the platform.
            throw new KeyStoreException("Cannot read the trusted CA certificate bundle", e);
        }
    }

    /**
     * Enables the protocols that are both in TLS_PROTOCOLS and supported by the socket; for a
     * socket supporting TLSv1, TLSv1.1 and TLSv1.2 the result is only TLSv1.2, and if it supports
     * neither listed version no protocol is enabled and its handshake fails.
     */
    private Socket enableTls(Socket socket) {
        // A socket that is not an SSLSocket is returned unchanged.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> protocols = new ArrayList<>();
            List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            for (String protocol : TLS_PROTOCOLS) {
                if (supported.contains(protocol)) {
                    protocols.add(protocol);
                }
            }
            sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // An unconnected socket has its protocols set now, before it connects and before any
        // handshake.
        return enableTls(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an existing socket; autoClose decides whether closing the TLS socket
        // also closes that one.
        return enableTls(delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
