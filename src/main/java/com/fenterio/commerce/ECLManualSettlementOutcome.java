package com.fenterio.commerce;

/**
 * The outcome of processing a manual settlement request. Like any settlement it is successful
 * when the transactions were scheduled for settlement, and it carries the settled counts and
 * amounts.
 */
public class ECLManualSettlementOutcome extends ECLSettleTransactionOutcome {

    /**
     * The builder class for {@link ECLManualSettlementOutcome}.
     */
    public static final class Builder extends ECLSettleTransactionOutcome.GenericBuilder<Builder> {

        @Override
        public Builder self() {
            return this;
        }

        /**
         * Returns the concrete instance of {@link ECLManualSettlementOutcome}
         * @return  the concrete instance, or null if the parameters are not valid
         */
        @Override
        public ECLManualSettlementOutcome build() {
            return validateParameters() ? new ECLManualSettlementOutcome(this) : null;
        }
    }

    protected ECLManualSettlementOutcome(ECLSettleTransactionOutcome.GenericBuilder<?> builder) {
        super(builder);
    }
}
