/*
 * Holds one batch summary as a Jackson-mapped value object: string identifiers and dates, plus
 * three ECLBatchItem tallies for credits, debits and net. An instance comes from JSON through the
 * no-argument constructor and the field-level @JsonProperty names, from the nested Builder, or
 * from the copy constructor. Each Builder setter stores one value and returns the same builder for
 * chaining, and build() hands the builder to the builder constructor. The class has getters only,
 * so values are set when the object is made and not changed afterwards through its public methods.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ECLBatchInformation {
    @JsonProperty("identifier")
    private String identifier;

    /**
     * Dates are kept as raw strings; nothing here parses them or checks their format.
     */
    @JsonProperty("creationDate")
    private String creationDate;

    @JsonProperty("modificationDate")
    private String modificationDate;

    @JsonProperty("merchant")
    private String merchant;

    @JsonProperty("processorAccount")
    private String processorAccount;

    @JsonProperty("terminal")
    private String terminal;

    @JsonProperty("processorReference")
    private String processorReference;

    @JsonProperty("account")
    private String account;

    /**
     * credits, debits and net each carry a count and a total; each stays null when the JSON or the
     * builder leaves it out.
     */
    @JsonProperty("credits")
    private ECLBatchItem credits;

    @JsonProperty("debits")
    private ECLBatchItem debits;

    @JsonProperty("net")
    private ECLBatchItem net;


    public ECLBatchInformation() {
        // Empty constructor for JSON serializer
    }

    /**
     * Copies each builder field as it is; no field is required, so a value never set on the
     * builder arrives here as null. The constructor is public, so callers can pass a Builder
     * directly instead of calling build().
     */
    public ECLBatchInformation(Builder builder) {
        this.identifier = builder.identifier;
        this.creationDate = builder.creationDate;
        this.modificationDate = builder.modificationDate;
        this.merchant=builder.merchant;
        this.processorAccount = builder.processorAccount;
        this.processorReference = builder.processorReference;
        this.terminal = builder.terminal;
        this.account = builder.account;
        this.credits = builder.credits;
        this.debits = builder.debits;
        this.net = builder.net;
    }

    /**
     * Shallow copy: the copy shares the ECLBatchItem objects for credits, debits and net with
     * other rather than duplicating them.
     */
    public ECLBatchInformation(ECLBatchInformation other) {
        this.identifier = other.identifier;
        this.creationDate = other.creationDate;
        this.modificationDate = other.modificationDate;
        this.merchant = other.merchant;
        this.processorAccount = other.processorAccount;
        this.processorReference = other.processorReference;
        this.terminal = other.terminal;
        this.account = other.account;
        this.credits = other.credits;
        this.debits = other.debits;
        this.net = other.net;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public String getCreationDate() {
        return this.creationDate;
    }

    public String getModificationDate() {
        return this.modificationDate;
    }

    public String getAccount() {
        return this.account;
    }
    public String getMerchant() {
        return this.merchant;
    }

    public String getProcessorAccount() {
        return this.processorAccount;
    }

    public String getProcessorReference() {
        return this.processorReference;
    }

    public String getTerminal() {
        return this.terminal;
    }

    public ECLBatchItem getCredits() {
        return this.credits;
    }

    public ECLBatchItem getDebits() {
        return this.debits;
    }

    public ECLBatchItem getNet() {
        return this.net;
    }

    /**
     * Mutable and reusable: calling build() twice gives two separate instances with the same
     * values, and setter calls made after build() do not reach instances already built.
     */
    public static class Builder {
        private String identifier;
        private String creationDate;
        private String modificationDate;
        private String account;
        private String merchant;
        private String processorAccount;
        private String processorReference;
        private String terminal;
        private ECLBatchItem credits;
        private ECLBatchItem debits;
        private ECLBatchItem net;

        /**
         * Each setter overwrites the earlier value, so calling one twice keeps only the last
         * value.
         */
        public ECLBatchInformation.Builder identifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public ECLBatchInformation.Builder creationDate(String creationDate) {
            this.creationDate = creationDate;
            return this;
        }

        public ECLBatchInformation.Builder modificationDate(String modificationDate) {
            this.modificationDate = modificationDate;
            return this;
        }

        public ECLBatchInformation.Builder account(String account) {
            this.account = account;
            return this;
        }

        public ECLBatchInformation.Builder merchant(String merchant) {
            this.merchant = merchant;
            return this;
        }

        public ECLBatchInformation.Builder processorAccount(String processorAccount) {
            this.processorAccount = processorAccount;
            return this;
        }

        public ECLBatchInformation.Builder processorReference(String processorReference) {
            this.processorReference = processorReference;
            return this;
        }

        public ECLBatchInformation.Builder terminal(String terminal) {
            this.terminal = terminal;
            return this;
        }

        public ECLBatchInformation.Builder credits(ECLBatchItem credits) {
            this.credits = credits;
            return this;
        }

        public ECLBatchInformation.Builder debits(ECLBatchItem debits) {
            this.debits = debits;
            return this;
        }

        public ECLBatchInformation.Builder net(ECLBatchItem net) {
            this.net = net;
            return this;
        }

        public ECLBatchInformation build() {
            return new ECLBatchInformation(this);
        }


    }

}
