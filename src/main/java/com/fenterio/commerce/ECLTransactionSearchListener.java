package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import java.util.List;

/**
 * Listener that gets called and reported when the
 * search completes or fails for transactions.
 */
@CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Update)
public interface ECLTransactionSearchListener {

    /**
     * Transaction search completed successfully with the given transactions.
     * @param transactionSearchCriteria The criteria that was used in the successful transaction search.
     * @param errorRollupMessage Message that summarizes the errors returned by the processor or gateway.
     * @param searchResults The results for the search of transactions.
     */
    @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Update)
    public void transactionSearchDidSucceed(
            final ECLTransactionSearchCriteriaInterface transactionSearchCriteria,
            final String errorRollupMessage,
            final List<ECLTransactionSearchResult> searchResults);

    /**
     * Transaction search failed.
     * @param transactionSearchCriteria The criteria that was used in the failed transaction search.
     * @param error The ECCError that indicates the reason why the search failed.
     */
    public void transactionSearchDidFail(
            final ECLTransactionSearchCriteriaInterface transactionSearchCriteria,
            final ECCError error);
}
