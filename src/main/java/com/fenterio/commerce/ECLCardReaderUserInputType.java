/*
 * Kinds of user input a card reader can be asked for; phone number is currently the only one.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

@SupportedSince(Version = "5.5.0")
public enum ECLCardReaderUserInputType {
    PHONE_NUMBER
}
