package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

/**
 * A list of store and forward transaction summaries.
 * @since 6.8.0
 */
@JsonDeserialize(builder = ECLStoreAndForwardTransactionSummaries.Builder.class)
@SupportedSince(Version = "6.8.0")
public class ECLStoreAndForwardTransactionSummaries {
	/**
	 * The list passed to the builder is kept by reference, not copied, so later changes to that
	 * list show through getTransactions().
	 */
	private final List<ECLStoreAndForwardTransactionSummary> transactions;

	/**
	 * Gets the transaction summaries.
	 * @return List
	 */
	public List<ECLStoreAndForwardTransactionSummary> getTransactions() {
		// Returns null when the builder never received a list.
		return transactions;
	}

	private ECLStoreAndForwardTransactionSummaries(Builder builder) {
		transactions = builder.transactions;
	}

	/**
	 * The builder class for {@link ECLStoreAndForwardTransactionSummaries}
	 *
	 * @since 6.8.0
	 */

	@JsonPOJOBuilder(withPrefix = "set")
	public static class Builder {
		private List<ECLStoreAndForwardTransactionSummary> transactions;

		/**
		* Builder method for the transactions.
		 *
		 * @return the input instance of {@link Builder}
		 * @since 6.8.0
		 */
		public Builder setTransactions(List<ECLStoreAndForwardTransactionSummary> transactions) {
			// Jackson calls this setter for the transactions property because of the set prefix.
			this.transactions = transactions;
			return this;
		}

		/**
		* Returns the concrete instance of {@link ECLStoreAndForwardTransactionSummaries}.
		*
		* @return the concrete instance of {@link ECLStoreAndForwardTransactionSummaries}
		* @since 6.8.0
		**/
		public ECLStoreAndForwardTransactionSummaries build() {
			return new ECLStoreAndForwardTransactionSummaries(this);
		}
	}
}
