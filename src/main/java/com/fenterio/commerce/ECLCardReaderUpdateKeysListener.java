/*
 * Operation listener producing a keys result, plus one callback that reports percent complete
 * together with the current update stage.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

public interface ECLCardReaderUpdateKeysListener extends ECLCardReaderOperationListener<ECLCardReaderKeysResult> {
    @SupportedSince(Version = "6.3.0")
    void updateKeysPercentComplete(int percent, ECLCardReaderUpdateOperation operation);
}
