package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * An {@link ECLExtraChargeCalculationNotification} instance needs to be provided to be notified at the moment
 * the Tip / Cash Back / Surcharge Lookup is completed.<br />
 *
 */
@SupportedSince(Version = "5.1.0")
public interface ECLExtraChargeCalculationNotification {
    /**
     * Called once the tip, cash back or surcharge lookup completes, with its outcome.
     */
    void completed(ECLExtraChargeLookupOutcome outcome);
}
