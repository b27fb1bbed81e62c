package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

/**
 * SensitiveDataCarrier class is a carrier of specific data needed when sending encrypted data to standard port.
 * <p>
 * Fields:
 * decryptedDataLength - Original size of the message before encryption - needed by clients to truncate encryption padding.
 * cipheredData - Encrypted message containing sensitive data.
 * keyRandomData - Random data used to generate session key, necessary to recreate the session key and decrypt message.
 */
public class SensitiveDataCarrier {
    /**
     * This is 0 when setDecryptedDataLength is never called, and that 0 is what the validator
     * receives. Example: a 13-byte message that decrypts to 16 padded bytes keeps 13 here, and
     * clients cut the output to its first 13 bytes.
     */
    private int decryptedDataLength;
    private String cipheredData;
    private String keyRandomData;

    protected SensitiveDataCarrier() {}

    public int getDecryptedDataLength() {
        return decryptedDataLength;
    }

    public String getCipheredData() {
        return cipheredData;
    }

    public String getKeyRandomData() {
        return keyRandomData;
    }

    /**
     * Extends AbstractBuilderBase rather than HostModuleResponse's builder. There are no base
     * fields, so copyAllValues makes no super call.
     */
    protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild> extends AbstractBuilderBase<BuilderObject, ObjectToBuild> {
        protected int decryptedDataLength;
        protected String cipheredData;
        protected String keyRandomData;

        AbstractBuilder() {
        }

        public BuilderObject setDecryptedDataLength(int decryptedDataLength) {
            this.decryptedDataLength = decryptedDataLength;
            return self();
        }

        public BuilderObject setCipheredData(String cipheredData) {
            this.cipheredData = cipheredData;
            return self();
        }

        public BuilderObject setKeyRandomData(String keyRandomData) {
            this.keyRandomData = keyRandomData;
            return self();
        }

        /**
         * Only references and the int are copied. The strings passed to the setters end up in the
         * built object unchanged.
         */
        protected void copyAllValues(SensitiveDataCarrier builtObject) {
            builtObject.decryptedDataLength = decryptedDataLength;
            builtObject.cipheredData = cipheredData;
            builtObject.keyRandomData = keyRandomData;
        }
    }

    public static class Builder extends AbstractBuilder<Builder, SensitiveDataCarrier> {
        @Override
        protected Builder self() {
            return this;
        }


        public OperationResultHolder<SensitiveDataCarrier> build() {
            SensitiveDataCarrier sensitiveDataCarrier = new SensitiveDataCarrier();

            copyAllValues(sensitiveDataCarrier);

            // The carrier is validated from its JSON form, so only fields Jackson writes out are
            // checked.
            String jsonStr = JsonUtility.toJsonWrapped(sensitiveDataCarrier);

            String operationResultCodeStr = HostModuleApiJniBridge.validateSensitiveDataCarrier(jsonStr);

            ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);

            // Any code other than ECLNone drops the carrier, and the holder carries null. Each
            // build makes a new carrier from the builder's current values.
            return new OperationResultHolder<>(operationResultCode, (operationResultCode == ECLCommerceError.Codes.ECLNone) ? sensitiveDataCarrier : null);
        }
    }
}
