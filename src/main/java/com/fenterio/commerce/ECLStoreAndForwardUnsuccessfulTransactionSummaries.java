package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * Transaction summaries for the unsuccessful transactions of each unsuccessful transaction type for
 * display/resolution.
 */
@JsonDeserialize(builder = ECLStoreAndForwardUnsuccessfulTransactionSummaries.Builder.class)
@SupportedSince(Version = "6.8.0")
public class ECLStoreAndForwardUnsuccessfulTransactionSummaries {

    // Members will be final so they are immutable.
    private final ECLStoreAndForwardTransactionSummaries onlineFailureTransactions;
    /**
     * Three separate lists, one per kind of unsuccessful outcome; each is null unless its setter
     * was called on the builder.
     */
    private final ECLStoreAndForwardTransactionSummaries offlineApproveButOnlineDeclineTransactions;
    private final ECLStoreAndForwardTransactionSummaries offlineDeclineButOnlineApproveTransactions;

    /**
     * {@link ECLStoreAndForwardUnsuccessfulTransactionSummaries} constructor.
     *
     * @param builder {@link Builder} used to construct a {@link ECLStoreAndForwardUnsuccessfulTransactionSummaries} object.
     */
    private ECLStoreAndForwardUnsuccessfulTransactionSummaries(Builder builder) {
        // Copies the three references as they stand in the builder; the lists are shared with the
        // builder and with any later instance built from it, not copied.
        this.onlineFailureTransactions = builder.onlineFailureTransactions;
        this.offlineApproveButOnlineDeclineTransactions = builder.offlineApproveButOnlineDeclineTransactions;
        this.offlineDeclineButOnlineApproveTransactions = builder.offlineDeclineButOnlineApproveTransactions;
    }

    /**
     * Returns null when the builder never received this list, so an absent list and an empty one
     * can be told apart.
     */
    public ECLStoreAndForwardTransactionSummaries getOnlineFailureTransactions() {
        return onlineFailureTransactions;
    }

    public ECLStoreAndForwardTransactionSummaries getOfflineApproveButOnlineDeclineTransactions() {
        return offlineApproveButOnlineDeclineTransactions;
    }

    public ECLStoreAndForwardTransactionSummaries getOfflineDeclineButOnlineApproveTransactions() {
        return offlineDeclineButOnlineApproveTransactions;
    }

    /**
     * Builder class used to create {@link ECLStoreAndForwardUnsuccessfulTransactionSummaries} objects
     */
    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder {
        /**
         * Jackson fills these through the set-prefixed methods, so the JSON names match the field
         * names exactly.
         */
        private ECLStoreAndForwardTransactionSummaries onlineFailureTransactions;
        private ECLStoreAndForwardTransactionSummaries offlineApproveButOnlineDeclineTransactions;
        private ECLStoreAndForwardTransactionSummaries offlineDeclineButOnlineApproveTransactions;

        /**
         * Sets the onlineFailureTransactions value.
         * @param onlineFailureTransactions {@link ECLStoreAndForwardTransactionSummaries}.
         * @return {@link Builder}
         */
        public Builder setOnlineFailureTransactions(ECLStoreAndForwardTransactionSummaries onlineFailureTransactions) {
            this.onlineFailureTransactions = onlineFailureTransactions;
            return this;
        }

        /**
         * Sets the offlineApproveButOnlineDeclineTransactions value.
         * @param offlineApproveButOnlineDeclineTransactions {@link ECLStoreAndForwardTransactionSummaries}.
         * @return {@link Builder}
         */
        public Builder setOfflineApproveButOnlineDeclineTransactions(ECLStoreAndForwardTransactionSummaries offlineApproveButOnlineDeclineTransactions) {
            this.offlineApproveButOnlineDeclineTransactions = offlineApproveButOnlineDeclineTransactions;
            return this;
        }

        /**
         * Sets the offlineDeclineButOnlineApproveTransactions value.
         * @param offlineDeclineButOnlineApproveTransactions {@link ECLStoreAndForwardTransactionSummaries}.
         * @return {@link Builder}
         */
        public Builder setOfflineDeclineButOnlineApproveTransactions(ECLStoreAndForwardTransactionSummaries offlineDeclineButOnlineApproveTransactions) {
            this.offlineDeclineButOnlineApproveTransactions = offlineDeclineButOnlineApproveTransactions;
            return this;
        }

        /**
         * Creates a new {@link ECLStoreAndForwardUnsuccessfulTransactionSummaries}
         * @return {@link ECLStoreAndForwardUnsuccessfulTransactionSummaries}
         */
        public ECLStoreAndForwardUnsuccessfulTransactionSummaries build() {
            // No validation: an instance built with nothing set is accepted and returns null from
            // all three getters. The builder may be reused for further instances.
            return new ECLStoreAndForwardUnsuccessfulTransactionSummaries(this);
        }

    }
}
