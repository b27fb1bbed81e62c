package com.fenterio.commerce;

/**
 * ECLOctFundingTransactionOutcome
 *
 * Represents the outcome of an OCT funding transaction. Funding is a card transaction, so the
 * outcome carries the card outcome's fields, among them the OCT reference number.
 */
public class ECLOctFundingTransactionOutcome extends ECLCardTransactionOutcome
{

    // Concrete builder; self() returns this, which closes the generic chain.
    public static final class Builder extends ECLCardTransactionOutcome.GenericBuilder<Builder>
    {

        @Override
        public Builder self()
        {
            return this;
        }

        /**
         * Returns null instead of throwing when validation fails, so callers must check the
         * result.
         */
        @Override
        public ECLOctFundingTransactionOutcome build()
        {
            return validateParameters() ? new ECLOctFundingTransactionOutcome(this) : null;
        }
    }

    protected ECLOctFundingTransactionOutcome(ECLCardTransactionOutcome.GenericBuilder<?> builder)
    {
        super(builder);
    }
}
