package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The report format for all Store and Forward offline transactions.
 * 
 * @since 6.8.0
 */
@JsonDeserialize(builder = ECLStoreAndForwardReport.Builder.class)
@SupportedSince(Version = "6.8.0")
public class ECLStoreAndForwardReport {
	/**
	 * All four groups are optional. Any group the builder did not set stays null, so callers must
	 * check each getter's result.
	 */
	private final ECLStoreAndForwardTransactionSummaries pendingTransactions;
	private final ECLStoreAndForwardTransactionSummaries successfulTransactions;
	private final ECLStoreAndForwardTransactionSummaries partiallySuccessfulTransactions;
	/**
	 * Unsuccessful transactions use a separate summaries type from the other three groups.
	 */
	private final ECLStoreAndForwardUnsuccessfulTransactionSummaries unsuccessfulTransactions;

	/**
    * Gets the transactions still pending processing.
    */
	public ECLStoreAndForwardTransactionSummaries getPendingTransactions() {
		return pendingTransactions;
	}

    public ECLStoreAndForwardTransactionSummaries getSuccessfulTransactions() {
        return successfulTransactions;
    }

    public ECLStoreAndForwardTransactionSummaries getPartiallySuccessfulTransactions() {
        return partiallySuccessfulTransactions;
    }

    public ECLStoreAndForwardUnsuccessfulTransactionSummaries getUnsuccessfulTransactions() {
        return unsuccessfulTransactions;
    }

	/**
	 * The constructor is private, so instances come only from Builder, which Jackson also uses
	 * because of the JsonDeserialize annotation.
	 */
	private ECLStoreAndForwardReport(Builder builder) {
	    pendingTransactions = builder.pendingTransactions;
	    successfulTransactions = builder.successfulTransactions;
	    partiallySuccessfulTransactions = builder.partiallySuccessfulTransactions;
	    unsuccessfulTransactions = builder.unsuccessfulTransactions;
	}

	/**
	 * The builder class for {@link ECLStoreAndForwardReport}.
	 * 
	 * @since 6.8.0
	 */
	@JsonPOJOBuilder(withPrefix = "set")
	public static class Builder {
		/**
		 * With the set prefix, Jackson maps JSON properties such as pendingTransactions to these
		 * setters. Properties missing from the JSON leave their fields null.
		 */
		private ECLStoreAndForwardTransactionSummaries pendingTransactions;
		private ECLStoreAndForwardTransactionSummaries successfulTransactions;
		private ECLStoreAndForwardTransactionSummaries partiallySuccessfulTransactions;
		private ECLStoreAndForwardUnsuccessfulTransactionSummaries unsuccessfulTransactions;

		/**
		 * Builder method for the pending transactions.
		 * 
		 * @return the input instance of {@link Builder}
		 * @since 6.8.0
		 */
		public Builder setPendingTransactions(ECLStoreAndForwardTransactionSummaries pendingTransactions) {
		    this.pendingTransactions = pendingTransactions;
		    return this;
		}

        /**
        * Builder method for the successful transactions.
        *
        * @return the input instance of {@link Builder}
        * @since 6.8.0
        */
        public Builder setSuccessfulTransactions(ECLStoreAndForwardTransactionSummaries successfulTransactions) {
            this.successfulTransactions = successfulTransactions;
            return this;
        }

        /**
        * Builder method for the partially successful transactions.
        *
        * @return the input instance of {@link Builder}
        * @since 6.8.0
        */
        public Builder setPartiallySuccessfulTransactions(ECLStoreAndForwardTransactionSummaries partiallySuccessfulTransactions) {
            this.partiallySuccessfulTransactions = partiallySuccessfulTransactions;
            return this;
        }

        /**
        * Builder method for the unsuccessful transactions.
        *
        * @return the input instance of {@link Builder}
        * @since 6.8.0
        */
        public Builder setUnsuccessfulTransactions(ECLStoreAndForwardUnsuccessfulTransactionSummaries unsuccessfulTransactions) {
            this.unsuccessfulTransactions = unsuccessfulTransactions;
            return this;
        }

		/**
		 * Returns the concrete instance of {@link ECLStoreAndForwardReport}.
		 *
		 * @return the concrete instance of {@link ECLStoreAndForwardReport}
		 * @since 6.8.0
		 */
		public ECLStoreAndForwardReport build() {
			// Each call makes a new report that shares the same summary objects, so the builder
			// can be reused.
			return new ECLStoreAndForwardReport(this);
		}
	}
}
