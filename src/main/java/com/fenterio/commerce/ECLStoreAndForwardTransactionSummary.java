package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Date;

/**
 * Store and forward error transaction information.
 */
@JsonDeserialize(builder = ECLStoreAndForwardTransactionSummary.Builder.class)
@SupportedSince(Version = "6.8.0")
public class ECLStoreAndForwardTransactionSummary {

    // Members will be final so they are immutable.
    private final String safId;
    /**
     * All fields are final and set once from the builder; any field the builder never set stays
     * null, so every getter here can return null.
     */
    private final String gatewayTransactionId;
    private final String terminalName;
    private final String clientTransactionId;
    private final ECLStoreAndForwardDisposition finalDisposition;
    private final ECLTransactionAuthorizationResult offlineAuthorizationResult;
    private final ECLMoney amount;
    private final ECLMoney amountAuthorized;
    private final ECCError error;
    /**
     * The Date values are the same instances handed to the builder and are returned as they are,
     * so changing one through a getter or through the builder's argument changes this summary too.
     */
    private final Date originalDateTime;
    private final Date lastAttemptedOnlineDateTime;
    private final String maskPan;
    private final ECLTransactionType type;

    /**
     * {@link ECLStoreAndForwardTransactionSummary} constructor.
     *
     * @param builder {@link Builder} used to construct an {@link ECLStoreAndForwardTransactionSummary} object.
     */
    private ECLStoreAndForwardTransactionSummary(Builder builder) {
        // Copies the builder's current values without checks. terminalName is copied last, but the
        // order has no effect because each assignment reads a different builder field.
        this.safId = builder.safId;
        this.gatewayTransactionId = builder.gatewayTransactionId;
        this.clientTransactionId = builder.clientTransactionId;
        this.finalDisposition = builder.finalDisposition;
        this.offlineAuthorizationResult = builder.offlineAuthorizationResult;
        // amount and amountAuthorized are taken separately; nothing here requires them to match or
        // requires the second to be set.
        this.amount = builder.amount;
        this.amountAuthorized = builder.amountAuthorized;
        this.error = builder.error;
        this.originalDateTime = builder.originalDateTime;
        this.lastAttemptedOnlineDateTime = builder.lastAttemptedOnlineDateTime;
        this.maskPan = builder.maskPan;
        this.type = builder.type;
        this.terminalName = builder.terminalName;
    }

    public String getSafId() {
        return safId;
    }

    public String getGatewayTransactionId() {
        return gatewayTransactionId;
    }

    public String getClientTransactionId() {
        return clientTransactionId;
    }

    public ECLStoreAndForwardDisposition getFinalDisposition() {
        return finalDisposition;
    }

    public ECLTransactionAuthorizationResult getOfflineAuthorizationResult() {
        return offlineAuthorizationResult;
    }

    public ECLMoney getAmount() {
        return amount;
    }

    public ECLMoney getAmountAuthorized() {
        return amountAuthorized;
    }

    public ECCError getError() {
        return error;
    }

    public Date getOriginalDateTime() {
        return originalDateTime;
    }

    public Date getLastAttemptedOnlineDateTime() {
        return lastAttemptedOnlineDateTime;
    }

    public String getMaskPan() {
        return maskPan;
    }

    public ECLTransactionType getType() {
        return type;
    }

    public String getTerminalName() {
        return terminalName;
    }

    /**
     * Builder class used to create {@link ECLStoreAndForwardTransactionSummary} objects
     */
    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder {
        /**
         * Builder fields start null. Jackson fills them through the set-prefixed methods, so a
         * JSON property such as "safId" reaches setSafId; renaming a setter changes the JSON name
         * it accepts.
         */
        private String safId;
        private String gatewayTransactionId;
        private String clientTransactionId;
        private ECLStoreAndForwardDisposition finalDisposition;
        private ECLTransactionAuthorizationResult offlineAuthorizationResult;
        private ECLMoney amount;
        private ECLMoney amountAuthorized;
        private ECCError error;
        private Date originalDateTime;
        private Date lastAttemptedOnlineDateTime;
        private String maskPan;
        private ECLTransactionType type;
        private String terminalName;

        /**
         * Sets the safId value.
         * @param safId {@link String}
         * @return {@link Builder}
         */
        public Builder setSafId(String safId) {
            // Returns the builder itself so calls chain; passing null clears any value set
            // earlier, and a later call replaces an earlier one.
            this.safId = safId;
            return this;
        }

        /**
         * Sets the gatewayTransactionId value.
         * @param gatewayTransactionId {@link String}
         * @return {@link Builder}
         */
        public Builder setGatewayTransactionId(String gatewayTransactionId) {
            this.gatewayTransactionId = gatewayTransactionId;
            return this;
        }

        /**
         * Sets the clientTransactionId value.
         * @param clientTransactionId {@link String}
         * @return {@link Builder}
         */
        public Builder setClientTransactionId(String clientTransactionId) {
            this.clientTransactionId = clientTransactionId;
            return this;
        }

        /**
         * Sets the finalDisposition value.
         * @param finalDisposition {@link ECLStoreAndForwardDisposition}.
         * @return {@link Builder}
         */
        public Builder setFinalDisposition(ECLStoreAndForwardDisposition finalDisposition) {
            this.finalDisposition = finalDisposition;
            return this;
        }

        /**
         * Sets the offlineAuthorizationResult value.
         * @param offlineAuthorizationResult {@link ECLTransactionAuthorizationResult}.
         * @return {@link Builder}
         */
        public Builder setOfflineAuthorizationResult(ECLTransactionAuthorizationResult offlineAuthorizationResult) {
            this.offlineAuthorizationResult = offlineAuthorizationResult;
            return this;
        }

        /**
         * Sets the amount value.
         * @param amount {@link ECLMoney}.
         * @return {@link Builder}
         */
        public Builder setAmount(ECLMoney amount) {
            this.amount = amount;
            return this;
        }

        /**
         * Sets the amountAuthorized value.
         * @param amountAuthorized {@link ECLMoney}.
         * @return {@link Builder}
         */
        public Builder setAmountAuthorized(ECLMoney amountAuthorized) {
            this.amountAuthorized = amountAuthorized;
            return this;
        }

        /**
         * Sets the error value.
         * @param error {@link ECCError}.
         * @return {@link Builder}
         */
        public Builder setError(ECCError error) {
            this.error = error;
            return this;
        }

        /**
         * Sets the originalDateTime value.
         * @param originalDateTime {@link Date}.
         * @return {@link Builder}
         */
        public Builder setOriginalDateTime(Date originalDateTime) {
            this.originalDateTime = originalDateTime;
            return this;
        }

        /**
         * Sets the lastAttemptedOnlineDateTime value.
         * @param lastAttemptedOnlineDateTime {@link Date}.
         * @return {@link Builder}
         */
        public Builder setLastAttemptedOnlineDateTime(Date lastAttemptedOnlineDateTime) {
            this.lastAttemptedOnlineDateTime = lastAttemptedOnlineDateTime;
            return this;
        }

        /**
         * Sets the maskPan value.
         * @param maskPan {@link String}.
         * @return {@link Builder}
         */
        public Builder setMaskPan(String maskPan) {
            this.maskPan = maskPan;
            return this;
        }

        /**
         * Sets the type value.
         * @param type {@link ECLTransactionType}.
         * @return {@link Builder}
         */
        public Builder setType(ECLTransactionType type) {
            this.type = type;
            return this;
        }

        /**
         * Sets the terminalName value.
         * @param terminalName {@link String}.
         * @return {@link Builder}
         */
        public Builder setTerminalName(String terminalName) {
            this.terminalName = terminalName;
            return this;
        }


        /**
         * Creates a new {@link ECLStoreAndForwardTransactionSummary}
         * @return {@link ECLStoreAndForwardTransactionSummary}
         */
        public ECLStoreAndForwardTransactionSummary build() {
            // Each call creates a new summary from the builder's state at that moment. Later
            // setter calls on the same builder do not change summaries already built, though the
            // Date, money and error objects stay shared.
            return new ECLStoreAndForwardTransactionSummary(this);
        }

    }
}
