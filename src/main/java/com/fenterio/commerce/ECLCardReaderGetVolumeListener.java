package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLVolumeLevel;

/**
 * Reading the card reader volume.
 */
public interface ECLCardReaderGetVolumeListener extends ECLCardReaderOperationListener<ECLVolumeLevel> {
}
