/*
 * Builds and sends one asynchronous OkHttp request from a TransportRequest, then reports the
 * outcome to an ECCTransportReceiver. The request supplies the body and content type.
 * ECCTransportServerInfo supplies the base URL, proxy and Basic credentials. Callers may add a
 * relative path, headers and query parameters. Problems found before sending are recorded with
 * request.failed followed by receiver.requestDone. Once the call is enqueued, the OkHttp callback
 * turns the HTTP status into an error code and decides which receiver path runs. currentUrl is
 * instance state that each call overwrites and getCurrentUrl exposes.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import nornelin.util.Base64;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Issues HTTP requests for a <code>TransportRequest</code>.
 * 
 * The mime type is NOT set in this class as the content type is only known by 
 * the <code>TransportRequest</code> that is passed into the <code>Transport</code>.
 */
public class Transport{
	
	/**
	 * Name/value pair that issueRequest appends to the URL through HttpUrl.Builder, which
	 * percent-encodes both parts.
	 */
	public static class QueryParameter {

		public final String key;
		public final String value;

		public QueryParameter(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	/**
	 * Extra header added after the default Cache-Control and Accept headers; addHeader appends, so
	 * a repeated name is sent twice rather than replaced.
	 */
	public static class HttpHeader {
		public final String key;
		public final String value;
		
		public HttpHeader(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}
	
	private final ECCTransportServerInfo serverInfo;
	private final Base64 base64;
	private final OkHttpClientFactory.PayloadType payloadType;

	private final static Logger logger = LoggerFactory.getLogger(Transport.class);
	private final static CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, Transport.class.getName());
	
	private final static String proxyAuthFailureMessage = "Failed to authenticate with proxy";
	/**
	 * GET sends no body; any other value posts the body. The three-argument constructor picks
	 * POST.
	 */
	private final OkHttpClientFactory.RequestType requestType;

	/**
	 * Overwritten by each call that gets as far as URL building, so with overlapping calls it
	 * holds whichever URL was set last.
	 */
	private URL currentUrl;
	
	public Transport(ECCTransportServerInfo serverInfo,
					 Base64 base64,
					 OkHttpClientFactory.PayloadType payloadType) {
		this(serverInfo, base64, OkHttpClientFactory.RequestType.POST, payloadType);
	}

	public Transport(
			ECCTransportServerInfo serverInfo,
			Base64 base64,
			OkHttpClientFactory.RequestType requestType,
			OkHttpClientFactory.PayloadType payloadType) {
		this.serverInfo = serverInfo;
		this.base64 = base64;
		this.requestType = requestType;
		this.payloadType = payloadType;
	}

	/**
	 * Returns true once the call is enqueued, or after a credential problem has already been
	 * passed to requestDone. Returns false for null inputs or an IOException such as a malformed
	 * URL, without notifying the receiver. Also returns false for proxy or client-creation
	 * failures, after notifying the receiver.
	 */
	public boolean issueRequest(TransportRequest request, ECCTransportReceiver receiver, String urlRelativePath, List<HttpHeader> httpHeaders, List<QueryParameter> queryParams) {

		// Check the input parameters
		if (request == null || receiver == null ) {
			commerceLogger.error("Transport.IssueRequest invalid input parameters");
			return false;
		}

		try {
			commerceLogger.debug("Transport.IssueRequest enters");

			// The request contents are generated on every call.
			byte[] requestContents = request.getContent();

			commerceLogger.debug("Transport.IssueRequest request contents generated");

			MediaType mediaType = MediaType.parse(request.getContentType() + "; charset=utf-8");
			// A null body becomes an empty array so RequestBody.create always gets content; for
			// GET the body is built but never attached.
			RequestBody body = RequestBody.create(mediaType, requestContents != null?requestContents:new byte[0]);
			commerceLogger.debug("Transport.IssueRequest created request body");

			ECLProxyInfo proxyInfo = null;
			try {
				proxyInfo = serverInfo.getProxyInfo(); //throws ECLCommerceException
			} catch( ECLCommerceException ece) {
				request.failed(new ECLCommerceError(ece.getCode()));
				receiver.requestDone(request);
				return false;
			}

			OkHttpClient okClient = OkHttpClientFactory.INSTANCE.createClient(request, serverInfo, proxyInfo, payloadType);
			if(okClient == null){
				commerceLogger.error("Unable to create an http client");
				request.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransportCommunicationFailure));
				receiver.requestDone(request);
				return false;
			}

			currentUrl = serverInfo.getUrl();
			if(!ECLStringUtil.isNullOrEmpty(urlRelativePath, true)) {
				currentUrl = new URL(currentUrl.getProtocol(), currentUrl.getHost(), currentUrl.getPort(),
									 currentUrl.getPath() + urlRelativePath.trim());
			}

			if(queryParams != null && !queryParams.isEmpty()) {
				// New parameters go after any existing query; e.g. key "a", value "b c" adds
				// a=b%20c.
				final HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(currentUrl.toString()).newBuilder();
				for(QueryParameter queryParameter: queryParams) {
					httpUrlBuilder.addQueryParameter(queryParameter.key, queryParameter.value);
				}
				currentUrl = httpUrlBuilder.build().url();
			}

			Request.Builder httpRequestBuilder = new Request.Builder();
			httpRequestBuilder.url(currentUrl)
					.addHeader("Cache-Control", "no-cache, no-store")
					.addHeader("Accept", "*/*");

			if(httpHeaders != null && !httpHeaders.isEmpty()) {
				for(HttpHeader header: httpHeaders) {
					httpRequestBuilder.addHeader(header.key, header.value);
				}
			}

			// GET discards the body prepared above.
			if(requestType == OkHttpClientFactory.RequestType.GET) {
				httpRequestBuilder.get();
			} else {
				httpRequestBuilder.post(body);
			}


			// Basic auth uses username + ":" + password in the platform default charset; e.g.
			// "user:pw" becomes "Basic dXNlcjpwdw==".
			ECCSensitiveDataInterface encryptedUsername = serverInfo.getUsername();
			ECCSensitiveDataInterface encryptedPassword = serverInfo.getPassword();
			if(encryptedUsername != null && encryptedPassword != null) {
				String username = encryptedUsername.getData();
				String password = encryptedPassword.getData();
				String usernamePwd = username + ":" + password;

				// Nothing is sent here, yet the method returns true because the receiver has
				// already been told through requestDone.
				if(base64 == null) {
					request.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLAccountInvalidCredentials));
					receiver.requestDone(request);
					return true;
				}

				// flag 2: encode without line wrapping
				String base64String = base64.encodeToString(usernamePwd.getBytes(), 2);
				String auth = "Basic " + base64String;
				httpRequestBuilder.addHeader("Authorization", auth);
			} else if (serverInfo.isUsernamePasswordRequired()){
				request.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLAccountInvalidCredentials));
				receiver.requestDone(request);
				return true;
			}

			Request okRequest = httpRequestBuilder.build();
			commerceLogger.debug("Transport.IssueRequest built request");

			// The callbacks run on an OkHttp thread after issueRequest has returned, so the
			// receiver is notified from that thread.
			okClient.newCall(okRequest).enqueue(
				new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						if (e != null) {
							commerceLogger.error("http client failure: {}", e.getMessage());
							// Only an exception message matching proxyAuthFailureMessage, ignoring
							// case, is classed as bad proxy credentials; every other failure is a
							// communication failure.
							request.failed(new ECLCommerceError(proxyAuthFailureMessage.equalsIgnoreCase(
									e.getMessage())?ECLCommerceError.Codes.ECLInvalidProxyCredentials:ECLCommerceError.Codes.ECLTransportCommunicationFailure));
						} else {
							request.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransportCommunicationFailure));
						}
						receiver.requestDone(request);
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						commerceLogger.debug("Transport.IssueRequest OKHttpClient.Callback.onResponse enter");
						receiver.progress(ECLTransactionProgress.RESPONSE_RECEIVED_FROM_PAYMENT_GATEWAY);

						// Assume the request is going to be successful.
						ECLCommerceError.Codes errorCodeOnResponse = ECLCommerceError.Codes.ECLNone;

						if (response != null) {
							request.setResponseStatus(response.code());
							request.setResponseContentType(response.header("Content-Type"));

							// Need to check the status and take the appropriate action.
							int responseCode = response.code();
							// 400 is passed to the request, whose default records
							// ECLTransactionRequestBad. errorCodeOnResponse stays ECLNone, so the
							// ECLNone branch calls requestDone with that error already set. For
							// example, 404 maps to ECLTransactionRequestBad and 503 to
							// ECLInternalServerError.
							if (responseCode == 400) {
								// Handle the response the status of 400
								request.handleResponseWithStatusOf400(response, commerceLogger);

							} else if(responseCode == 401) {
								// If HTTP unauthorized
								// then that's most likely an account issue
								errorCodeOnResponse = ECLCommerceError.Codes.ECLAccountInvalidCredentials;

							} else if ( (responseCode >= 402) && (responseCode <= 499)) {
								// All other client errors
								errorCodeOnResponse = ECLCommerceError.Codes.ECLTransactionRequestBad;

							} else if ((responseCode >= 500) && (responseCode <= 599)) {
								// Server errors
								errorCodeOnResponse = ECLCommerceError.Codes.ECLInternalServerError;

							} else {
								// Covers every status outside 400–599, including 200 and
								// redirects. The body is read here, which is why close comes
								// afterwards.
								request.parseResponse(response, commerceLogger);
								ECCError theError = request.getError();
								if(theError != null){
									if(theError instanceof ECLCommerceError){
										// A ECLTransactionResponseBad code, which parseResponse
										// sets for a missing body or read error, sends the switch
										// to actUponBadResponse. An error that is not an
										// ECLCommerceError leaves ECLNone, so the success branch
										// runs with the error still set.
										errorCodeOnResponse = ((ECLCommerceError)theError).getCode();
									}
								}
								// Otherwise, it's considered a success.
							}
						} else {
							commerceLogger.info("processResponse no response");
							errorCodeOnResponse = ECLCommerceError.Codes.ECLTransactionResponseBad;
						}

						if (response != null) {
							// Closing releases the connection, and it must come after all body
							// reading above.
							response.close();
						}

						switch (errorCodeOnResponse) {
							case ECLTransactionResponseBad:
								// Let the request take the appropriate action
								request.actUponBadResponse(receiver);
								break;

							case ECLNone:
								// Request has succeeded!
								receiver.requestDone(request);
								break;

							default:
								// An error the request already recorded, such as a more specific
								// one, is kept instead of being replaced by the status-derived
								// code.
								if (request.getError() == null) {
									// No error has been set, set the appropriate error here
									request.failed(new ECLCommerceError(errorCodeOnResponse));
								}

								// Generic error handling
								receiver.requestDone(request);
								break;
						}
				}
			});

			return true;

		} catch(IOException ioe) {
			return false;
		}
	}

	public boolean issueRequest(TransportRequest request, ECCTransportReceiver receiver, List<HttpHeader> httpHeaders) {
		return issueRequest(request, receiver, null, httpHeaders, null);
	}

	public boolean issueRequest(TransportRequest request, ECCTransportReceiver receiver) {
		return issueRequest(request, receiver, null, null, null);
	}

	public void cancelRequestsForClass(Class classToCancel) {

	}

	public void cancelAllRequests() {

	}

	protected void decorateRequest(Request.Builder requestBuilder, TransportRequest request) {
	}

	/**
	 * Null until a call has reached URL building.
	 */
	public URL getCurrentUrl() {
		return currentUrl;
	}
}
