/*
 * Builds OkHttp clients for transport requests. createClient checks its arguments, picks the
 * external or internal builder from the server info, and can add an HTTP proxy with basic proxy
 * authentication on top. Both builders turn off OkHttp's own redirect handling and install the
 * same two application interceptors, RedirectInterceptor first and LoggingInterceptor second, so
 * every request the redirect interceptor sends also passes through the logger. LoggingInterceptor
 * masks keystore passwords in JSON bodies and hands XML bodies to a sanitizing logger with the
 * request's sensitive fields. It also rebuffers the response body so callers can still read it.
 * One shared factory is held in INSTANCE.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.tls.OkHostnameVerifier;

import okio.Buffer;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OkHttpClientFactory {
  private static final Logger logger = LoggerFactory.getLogger(OkHttpClientFactory.class);
  private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, OkHttpClientFactory.class.getName());

  /**
   * Follows at most one redirect. The new request is a copy of the original with only the URL
   * replaced, so the method, headers and body are kept. The redirected response is returned as is,
   * even if it is itself a redirect.
   */
  static class RedirectInterceptor implements Interceptor {
    public RedirectInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
      Request request = chain.request();
      Response response = chain.proceed(request);

      switch (response.code()) {
        case 301:
        case 302:
        case 303:
        case 307:
        case 308:
          // re-send the same request to the redirect location
          commerceLogger.debug("connection redirected");

          Headers headers = response.headers();

          // Without a Location header, the redirect response is returned to the caller unchanged.
          String url = headers.get("Location");
          if (url != null) {
            Request.Builder builder = request.newBuilder();
            builder.url(url);
            Request newRequest = builder.build();

            // This second chain.proceed still goes through LoggingInterceptor, which sits after
            // this interceptor, so the redirected request is logged too.
            return chain.proceed(newRequest);
          }

          break;
        default:
          // do nothing
      }

      return response;
    }
  }

  /**
   * Logs each request and response at debug level, picking XML or JSON sanitizing from
   * payloadType, and records the request body with the commerce factory.
   */
  static class LoggingInterceptor implements Interceptor {
    private TransportRequest transportRequest;
    private final PayloadType payloadType;

    public LoggingInterceptor(TransportRequest theTransportRequest, PayloadType payloadType) {
      this.transportRequest = theTransportRequest;
      this.payloadType = payloadType;
    }

    /**
     * Writes the body into an okio Buffer and decodes it as UTF-8. Returns null for a request
     * built without a body.
     */
    private String readRequestBody(Request request) throws IOException {
      final Request copy = request.newBuilder()
              .build();
      final Buffer buffer = new Buffer();
      if (copy.body() != null) {
        copy.body().writeTo(buffer);
        return buffer.readUtf8();
      } else {
        return null;
      }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
      Request request = chain.request();

      // Start time for the elapsed figure in the response log. It is taken before the request is
      // logged, so the time spent logging is included.
      long t1 = System.nanoTime();

      // The sensitive field names are used only by the XML logger; JSON bodies are masked by
      // sanitizeJson alone.
      List<String> sensitiveFields = transportRequest.getSensitiveFields();
      if (payloadType == PayloadType.XML) {
        commerceLogger.debugSanitizedXml(String.format("Sending request %s on %s%n%s%n%s", request.url(), chain.connection(), request, readRequestBody(request)), sensitiveFields);
      } else {
        String sanitizedJsonRequestBody = sanitizeJson(readRequestBody(request));
        commerceLogger.debug(String.format("Sending request %s on %s%n%s%n%s", request.url(), chain.connection(), request, sanitizedJsonRequestBody));
      }

      Response response = chain.proceed(request);

      if (response.body() != null) {
        // bytes() consumes the original body, so a new body is built from the same bytes for the
        // caller. The logged string decodes those bytes as UTF-8 whatever charset the content type
        // names.
        byte[] responseBytes = response.body().bytes();

        Response newResponse = response
                .newBuilder()
                .body(ResponseBody
                        .create(response.body().contentType(), responseBytes))
                .build();

        String responseBodyString = new String(responseBytes, StandardCharsets.UTF_8);

        long t2 = System.nanoTime();
        // Elapsed nanoseconds become milliseconds, so 12,345,678 ns is logged as 12.3ms. Newlines
        // are stripped so the body logs as one line.
        if (payloadType == PayloadType.XML) {
          commerceLogger.debugSanitizedXml(String.format("Received response for %s in %.1fms%n%s%n%s", response.request().url(), (t2 - t1) / 1e6d, response, responseBodyString.replaceAll("\n","")), sensitiveFields);
        } else {
          String sanitizedJsonResponseBody = sanitizeJson(responseBodyString);
          commerceLogger.debugLongString(String.format("Received response for %s in %.1fms%n%s%n%s", response.request().url(), (t2 - t1) / 1e6d, response, sanitizedJsonResponseBody.replaceAll("\n","")));
        }

        // Reads the request body a second time and passes it to saveGatewayRequest. This happens
        // only when the response has a body.
        ECLCommerceExtension.Instance.getCommerceFactory().saveGatewayRequest(readRequestBody(request));
        return newResponse;
      }

      return response;
    }

    /**
     * Replaces the value of any "keystorePassword" key, matched case-insensitively, with asterisks
     * and keeps the key as written: {"KeyStorePassword":"abc"} becomes {"KeyStorePassword" :
     * "******"}. Null or empty input is returned unchanged.
     */
    protected String sanitizeJson(String json) {
      if (!ECLStringUtil.isNullOrEmpty(json, true)) {
        final Matcher matcher = keystorePasswordPattern.matcher(json);
        return matcher.replaceAll("\"$1\" : \"******\"");
      }
      return json;
    }
  }

  /**
   * The (?i) flag placed after the opening quote makes the key match case-insensitive. The lazy
   * .*? value part stops at the first following quote.
   */
  private static final Pattern keystorePasswordPattern = Pattern.compile("\"(?i)(keystorePassword)\"\\s*:\\s*\".*?\"");
  
  public enum PayloadType {
    XML,
    JSON
  }

  public enum RequestType {
    GET,
    POST
  }
  
  /**
   * A mutable shared instance; setInstance, visible only within the package, replaces it.
   */
  public static OkHttpClientFactory INSTANCE = new OkHttpClientFactory();
  
  static void setInstance(OkHttpClientFactory instance) {
    // A null argument installs a fresh factory, so INSTANCE is never left null.
    INSTANCE = instance == null ? new OkHttpClientFactory() : instance;
  }

  // Internal constructor
  private OkHttpClientFactory() {
    //no-op
  }
  
  /**
   * Creates an OkHttp client configured either as "internal" or "external", depending on the server info.
   *
   * @return the client, or null if an argument is missing or the client could not be created
   */
  @Nullable
  OkHttpClient createClient(TransportRequest request, ECCTransportServerInfo serverInfo, ECLProxyInfo proxyInfo, PayloadType payloadType) throws MalformedURLException {

    // A missing request, server info, server URL or payload type yields null without logging. A
    // null proxyInfo only means no proxy is added.
    if (request == null ||
            serverInfo == null || serverInfo.getUrl() == null ||
            payloadType == null) {
      return null;
    }

    OkHttpClient okClient = null;
    // Any exception from building the TLS socket factory or the client is logged and turns into a
    // null return, so callers must check for null.
    try {
      if (serverInfo.isExternal()) {
        okClient = createExternalClient(request, payloadType);
      } else {
        okClient = createInternalClient(request, payloadType);
      }
    } catch (Exception httpException) {
      commerceLogger.error("Unable to create an http client: {}", httpException);
    }

    // The proxy is applied only to a client that was built. applyProxy runs outside the try, so a
    // failure there, such as a non-numeric port, reaches the caller.
    if (okClient != null && proxyInfo != null) {
      okClient = applyProxy(okClient, proxyInfo);
    }

    return okClient;
  }

  /**
   * Creates an "external" http client. Redirects are not followed by OkHttp itself but by the redirect interceptor.
   */
  private OkHttpClient createExternalClient(TransportRequest request, PayloadType payloadType)
          throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
    TlsSocketFactory tlsSocketFactory = new TlsSocketFactory(false);

    // The request's timeout is used for both connecting and reading.
    return new OkHttpClient.Builder()
            .sslSocketFactory(tlsSocketFactory, tlsSocketFactory.getTrustManager())
            .connectTimeout(request.getTimeoutInMilliseconds(), TimeUnit.MILLISECONDS)
            .readTimeout(request.getTimeoutInMilliseconds(), TimeUnit.MILLISECONDS)
            .followRedirects(false)
            .followSslRedirects(false)
            .addInterceptor(new RedirectInterceptor())
            .addInterceptor(new LoggingInterceptor(request, payloadType))
            .build();
  }

  /**
   * Creates an "internal" http client, with its own hostname verification.
   */
  private OkHttpClient createInternalClient(TransportRequest request, PayloadType payloadType)
          throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
    TlsSocketFactory tlsSocketFactory = new TlsSocketFactory(true);

    return new OkHttpClient.Builder()
            .sslSocketFactory(tlsSocketFactory, tlsSocketFactory.getTrustManager())
            .connectTimeout(request.getTimeoutInMilliseconds(), TimeUnit.MILLISECONDS)
            .readTimeout(request.getTimeoutInMilliseconds(), TimeUnit.MILLISECONDS)
            .followRedirects(false)   // NOTE: handled by RedirectInterceptor
            .followSslRedirects(false)
            .addInterceptor(new RedirectInterceptor())
            .addInterceptor(new LoggingInterceptor(request, payloadType))
            .hostnameVerifier((hostname, session) -> {
              // Verification fails for any hostname containing this fixed text. Every other host
              // goes through OkHttp's standard hostname verifier.
              return !hostname.contains("www.trusted-test-host.example") && OkHostnameVerifier.INSTANCE.verify(hostname, session);
            })
            .build();
  }

  /**
   * newBuilder keeps the given client's interceptors, timeouts and TLS settings and only adds the
   * proxy. Authentication is attached only when a proxy user is set. Integer.parseInt throws
   * NumberFormatException for a non-numeric port, and InetSocketAddress rejects ports outside 0 to
   * 65535.
   */
  private OkHttpClient applyProxy(OkHttpClient client, ECLProxyInfo proxyInfo) {
    if (proxyInfo.getUser() != null) {
      commerceLogger.debug("proxy support enabled with authentication");

      return client
              .newBuilder()
              .proxy(new java.net.Proxy(
                      java.net.Proxy.Type.HTTP,
                      new InetSocketAddress(proxyInfo.getAddress().getData(), Integer.parseInt(proxyInfo.getPort().getData()))))
              .proxyAuthenticator(createProxyAuthenticator(proxyInfo))
              .build();

    } else {
      commerceLogger.debug("proxy support enabled without authentication");

      return client
              .newBuilder()
              .proxy(new java.net.Proxy(
                      java.net.Proxy.Type.HTTP,
                      new InetSocketAddress(proxyInfo.getAddress().getData(), Integer.parseInt(proxyInfo.getPort().getData()))))
              .build();
    }
  }

  /**
   * proxy authentication handler. Ends the request if we fail.
   */
  private Authenticator createProxyAuthenticator(ECLProxyInfo proxyInfo) {
    // OkHttp calls this when the proxy answers with an authentication challenge; a returned
    // request is sent again in place of the challenged one.
    return (route, response) -> {
      // A header already on the challenged request means these credentials were sent and refused,
      // so sending them again would only repeat the failure.
      if (response.request().header("Proxy-Authorization") != null) {
        commerceLogger.debug("proxy auth failed, ending http request processing");

        // returning null gives up instead of retrying the authentication
        return null;
      }

      commerceLogger.debug("adding proxy auth header to request");

      // Credentials.basic encodes user and password as a Basic authorization value, and header()
      // replaces any existing value rather than adding a second one.
      String credentials = Credentials.basic(proxyInfo.getUser().getData(), proxyInfo.getPassword().getData());
      return response.request().newBuilder()
              .header("Proxy-Authorization", credentials)
              .build();
    };
  }
}
