package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Store and Forward errors.
 **/
@JsonIncludeProperties({
	"code",
	"underlyingCode",
	"underlyingMessage",
	"nestedErrors"})
public class ECLStoreAndForwardError extends ECCError {
    public enum Codes {
    	Unspecified,
    	DbConnectionFailure,
    	InitializationFailure
    }

    @JsonProperty(value = "code")
    private Codes code;

    @JsonProperty(value = "underlyingCode")
    private int underlyingCode;

    @JsonProperty(value = "underlyingMessage")
    private String underlyingMessage;

    // Leaves underlyingCode at 0 and underlyingMessage null, so the display codes end in -0 and
    // getDebugDescription() returns null.
    ECLStoreAndForwardError(Codes code) {
    	this.code = code;
    }

    /**
     * Constructs a new {@link ECLStoreAndForwardError} from a {@link Codes}, an
     * underlying code and an underlying message.
     **/
    @JsonCreator
    public ECLStoreAndForwardError(
    		@JsonProperty(value = "code") Codes code,
    		@JsonProperty(value = "underlyingCode") int underlyingCode,
    		@JsonProperty(value = "underlyingMessage") String underlyingMessage)
    {
    	this.code = code;
    	this.underlyingCode = underlyingCode;
    	this.underlyingMessage = underlyingMessage;
    }

    /**
     * Gets the display string of the {@link ECLStoreAndForwardError}, which is a
     * combination of the code and the underlying code.
     * @return String
     */
    @Override
    public String getDisplayCode() {
        // Uses the ordinal, so reordering Codes changes the display codes. DbConnectionFailure
        // with underlying code 12 shows as 1-12.
        return String.format("%d-%d", code.ordinal(), underlyingCode);
    }

    /**
     * String allowing to display basic information about the received error.
     * @return String
     */
    @Override
    public String getSimpleDisplayString() {
        // Uses the constant name instead of the ordinal, giving DbConnectionFailure-12, so this
        // string survives a reordering of Codes.
        return String.format("%s-%d", code.name(), underlyingCode);
    }

    /**
     * Retrieves the error description
     * @return String
     */
	@Override
	public String getDescription(String descriptionPrefix) {
        return String.format("%s ECLStoreAndForwardError %s-%d", descriptionPrefix, code.name(), underlyingCode);
	}

	/**
	 * Retrieves the underlying message, which contains information describing the
	 * underlying error, if appropriate.
	 * @return String
	 */
	@Override
	public String getDebugDescription() {
		return underlyingMessage;
	}

}
