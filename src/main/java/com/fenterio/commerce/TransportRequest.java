package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import okhttp3.Response;

/**
 * The <code>TransportRequest</code> is an abstract class that serves as the common ancestor for all the types
 * of requests issued through the <code>Transport</code>.
 *
 * <p>This is an abstract superclass, meaning that it only exists to provides a common interface
 * for a specific derived type of request class.
 *
 * <p>The <code>TransportRequest</code> contains methods to create and request and parse its response.
 */
public abstract class TransportRequest {

	/**
	 * The error this request produced, if any.
	 */
	@JsonIgnore
	public ECCError error;

	/**
	 * The default timeout for the request.
	 */
	@JsonIgnore
	public long timeoutInSeconds;

	/**
	 * The content type of the response when processed
	 */
	@JsonIgnore
	public String responseContentType;

	/**
	 * The response status that came back in
	 */
	@JsonIgnore
	public int responseStatus;

	/**
	 * The contentType that will be passed into the Transport
	 * and set as the mime type of the request
	 */
	@JsonIgnore
	public String contentType;

	/**
	 * Creates a request for the transport to issue. This is the abstract class constructor
	 * meant to be called from the concrete constructor of a derived class.
	 *
	 * @param timeoutInSeconds the amount of time in seconds to wait for the server to respond
	 * @param contentTypeString the contentType to be set as the mime type of the request
	 */
	public TransportRequest(int timeoutInSeconds, String contentTypeString) {
		this.timeoutInSeconds = timeoutInSeconds;
		this.contentType = contentTypeString;
	}

	/**
	 * Shallow copy: the error object is shared with the source request.
	 */
	public TransportRequest(TransportRequest copy){

		this.error = copy.error;
		this.timeoutInSeconds = copy.timeoutInSeconds;
		this.responseContentType = copy.responseContentType;
		this.responseStatus = copy.responseStatus;
		this.contentType = copy.contentType;
	}

	/**
	 * Retrieves the contents of this request.
	 *
	 * @return returns a byte-array containing the HTTP request body.
	 */
	public abstract byte[] getContent();

	/**
	 * Parses the response contents.
	 *
	 * @param inputStream the response contents to parse.
	 */
	public abstract void parseResponse(InputStream inputStream) throws IOException;

	/**
	 * Called when the request has failed.
	 * @param theError the error that caused the failure to occur.
	 */
	public void failed(ECCError theError) {
		// Replaces any earlier error; the last failure wins.
		error = theError;
	}

	/**
	 * Retrieves the timeout in milliseconds
	 */
	@JsonIgnore
	public long getTimeoutInMilliseconds() {
		// For example, 30 seconds gives 30000 ms, computed in long arithmetic.
		return timeoutInSeconds * 1000;
	}

	/**
	 * Return the mime type string for the content type for the request
	 */
	public String getContentType() {
		return contentType;
	}

	public void setResponseContentType(String responseContentType) {
		this.responseContentType = responseContentType;
	}

	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}

	public int getResponseStatus() {
		return this.responseStatus;
	}

	/**
	 * Only the error is cleared; response status and content type keep their last values.
	 */
	public void resetResponse() {
		error = null;
	}

	public ECCError getError() {
		return this.error;
	}

	/**
	 * Only status 200 with a content type containing "text/xml" is accepted. "text/xml;
	 * charset=utf-8" passes; "application/json" does not. contentTypeParam must be non-null for
	 * status 200.
	 */
	boolean acceptsResponse(int responseCode, String contentTypeParam) {
		boolean accepts = false;
		if (responseCode == 200) {
			// Only XML content is accepted for an OK response.
			accepts = contentTypeParam.toLowerCase().contains("text/xml");
		}
		return accepts;
	}

	/**
	 * Returns a list of fields in the request which contain sensitive data
	 * that should be omitted from any logging utilities.
	 */
	@JsonIgnore
	public List<String> getSensitiveFields() {
		return Collections.emptyList();
	}

	/**
	 * Subclasses return true so a response without a body is not treated as bad.
	 */
	@JsonIgnore
	public boolean canAcceptNoBodyResponse() {
		return false;
	}

	/**
	 * Subclasses may override this to read the 400 body; this default only records a bad-request
	 * error.
	 */
	public void handleResponseWithStatusOf400(Response response, CommerceLogger logger) {
		logger.info("The status of response is 400");
		failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
	}

	/**
	 * A bodyless response sets an error only when canAcceptNoBodyResponse is false. An IOException
	 * while reading always becomes ECLTransactionResponseBad.
	 */
	public void parseResponse(Response response,CommerceLogger logger ) {
		try {
			if (response.body() != null) {
				parseResponse(response.body().byteStream());
			} else if (!canAcceptNoBodyResponse()) {
				logger.warn("processResponse NULL body");
				failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
			}
		} catch (IOException ioe) {
			logger.warn("processResponse threw exception:"+ioe.getMessage());
			failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
		}
	}

	/**
	 * Overwrites any existing error before notifying the receiver.
	 */
	public void actUponBadResponse(ECCTransportReceiver receiver) {
		failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
		receiver.requestDone(this);
	}
}
