/*
 * Builds IngenicoPinData from encrypted PIN text, taken either from the SDK's P31 PIN response
 * parameter or from EMV tag 99 text passed in by IngenicoTlvDataFactory. Both sources go through
 * one builder, which asks the shared IngenicoConfigurationHelper for the PIN encryption method and
 * splits the text by that method.
 */
package com.fenterio.terminal.ingenico;

import com.alnolix.rba_sdk.PARAMETER_ID;

public class IngenicoPinDataFactory {

    private final IngenicoConfigurationHelper configurationHelper;

    public IngenicoPinDataFactory() {
        configurationHelper = IngenicoConfigurationHelper.getInstance();
    }

    public IngenicoPinData getPinData(IngenicoRbaWrapper theWrapper) {
        String pinData = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P31_RES_PIN_DATA);

        return buildPinData(theWrapper, pinData);
    }

    public IngenicoPinData getPinDataFromEmvTag99(IngenicoRbaWrapper theWrapper, String emvTag99Data) {
        return buildPinData(theWrapper, emvTag99Data);
    }

    private IngenicoPinData buildPinData(IngenicoRbaWrapper theWrapper, String pinData) {
        IngenicoPinData ingenicoPinData = new IngenicoPinData();
        String encryptionMethodCode = configurationHelper.readConfigurationParameter(
            theWrapper,
            IngenicoConfigurationParameterType.PIN_GROUP_ENCRYPTION_METHOD
        );
        IngenicoPinEntryEncryptionMethod encryptionMethod = IngenicoPinEntryEncryptionMethod.getMethodById(
            encryptionMethodCode
        );
        ingenicoPinData.setEncryptionMethod(encryptionMethod);
        // For DUKPT the last 20 characters are the KSN and the rest is the PIN block, so a
        // 36-character input gives a 16-character PIN block and a 20-character KSN. Input shorter
        // than 20 characters makes substring throw. Any other method, including a null one, keeps
        // the whole text as the PIN block with no KSN.
        if (encryptionMethod == IngenicoPinEntryEncryptionMethod.DUKPT) {
            int pinDataLength = pinData.length();
            ingenicoPinData.setKsn(pinData.substring(pinDataLength - 20, pinDataLength));
            ingenicoPinData.setPinData(pinData.substring(0, pinDataLength - 20));
        } else {
            ingenicoPinData.setPinData(pinData);
        }

        return ingenicoPinData;
    }
}
