/*
 * Callback interface for batch retrieval. Success delivers the criteria used, a nextPage string
 * and the list of ECLBatchInformation results; failure delivers the criteria and an ECCError.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import java.util.List;

@CsdkApiChange(
        version = "6.8.0",
        type = ECLApiChangeType.Add
)
public interface ECLBatchRetrievalListener {
    @CsdkApiChange(
            version = "6.8.0",
            type = ECLApiChangeType.Update
    )
    void batchRetrievalDidSucceed(final ECLSearchCriteriaInterface criteria, String nextPage, final List<ECLBatchInformation> batchResults);

    void batchRetrievalDidFail(ECLSearchCriteriaInterface criteria, final ECCError ECCError);
}
