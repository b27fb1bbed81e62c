/*
 * Entry point for transaction history: it supplies a criteria object through
 * transactionSearchCriteria, runs a search with that criteria and a listener, and can cancel a
 * search; batch lists are retrieved separately through their own criteria and listener.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * 
 * Search interface for a transaction given the criteria.
 *
 */
@CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Update)
public interface ECLHistorianInterface
{
	public ECLTransactionSearchCriteriaInterface transactionSearchCriteria();
	
	public void search(
			ECLTransactionSearchCriteriaInterface transactionSearchCriteria,
			ECLTransactionSearchListener transactionSearchListener);

	public void cancelSearch();

	@CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
	public void retrieveBatchList(
		ECLSearchCriteriaInterface searchCriteria, 
		ECLBatchRetrievalListener batchRetrievalListener);
}
