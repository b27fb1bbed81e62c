/*
 * Collects level 3 transaction details through a mutable Builder and freezes them into an
 * immutable ECLTransactionLevel3Info. When the Builder class initializes, its static block
 * reflects over the Builder's own fields once and records each field marked RequiredField together
 * with its error message. build() then reads those fields from the current builder and throws
 * IllegalStateException for the first missing one before it calls the private constructor. Setters
 * accept any value, including null, so all validation is deferred to build(). The discount, duty
 * and freight amounts carry no annotation and may be left null.
 */
package com.fenterio.commerce.datatype;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

public final class ECLTransactionLevel3Info
{
    public final static class Builder
    {
        /**
         * Field does not implement Comparable, so this wrapper supplies a case-insensitive
         * ordering by field name for use as a TreeMap key. Two field names differing only in case
         * would compare equal and share one key, so only one of them would be checked.
         */
        private static final class FieldWrapper implements Comparable<FieldWrapper>
        {
            final Field field;

            FieldWrapper(Field theField)
            {
                this.field = theField;
            }

            @Override
            public int compareTo(FieldWrapper o)
            {
                return this.field.getName().compareToIgnoreCase(o.field.getName());
            }
        }

        /**
         * Iterated in case-insensitive name order, so build() checks required fields
         * alphabetically and reports the first missing one in that order. With both customerCode
         * and tax unset, the message is "missing customerCode".
         */
        private static final TreeMap<FieldWrapper, String> requiredFields = new TreeMap<FieldWrapper, String>();
        static
        {
            for (Field field : Builder.class.getDeclaredFields())
            {
                // RequiredField has runtime retention, so getAnnotation can see it here;
                // unannotated fields, including this static map itself, are skipped.
                // getDeclaredFields guarantees no order, and the TreeMap makes the check order
                // independent of it.
                RequiredField requiredField = field.getAnnotation(RequiredField.class);
                if (requiredField != null)
                {
                    requiredFields.put(new FieldWrapper(field), requiredField.errorMessageWhenMissing());
                }
            }
        }

        @RequiredField(errorMessageWhenMissing="missing customerCode")
        private String customerCode;

        @RequiredField(errorMessageWhenMissing="missing purchase order number")
        private String purchaseOrderNumber;

        @RequiredField(errorMessageWhenMissing="missing merchant tax id")
        private String merchantTaxId;

        @RequiredField(errorMessageWhenMissing="missing tax")
        private ECLMoney tax;

        @RequiredField(errorMessageWhenMissing="missing product description")
        private String productDescription;

        @RequiredField(errorMessageWhenMissing="missing destinationCountryCode")
        private String destinationCountryCode;

        @RequiredField(errorMessageWhenMissing="missing destinationZipCode")
        private String destinationZipCode;

        /**
         * Optional: this field has no RequiredField, so build() never checks it and the getter may
         * return null.
         */
        private ECLMoney discountAmount;

        private ECLMoney dutyAmount;

        private ECLMoney freightAmount;

        @RequiredField(errorMessageWhenMissing="missing shipFromZipCode")
        private String shipFromZipCode;

        public Builder()
        {
        }

        public Builder customerCode(String customerCode)
        {
            this.customerCode = customerCode;
            return this;

        }

        public Builder purchaseOrderNumber(String purchaseOrderNumber)
        {
            this.purchaseOrderNumber = purchaseOrderNumber;
            return this;
        }

        public Builder merchantTaxId(String merchantTaxId)
        {
            this.merchantTaxId = merchantTaxId;
            return this;
        }

        public Builder tax(ECLMoney tax)
        {
            this.tax = tax;
            return this;
        }

        public Builder productDescription(String productDescription)
        {
            this.productDescription = productDescription;
            return this;
        }

        public Builder destinationCountryCode(String destinationCountryCode)
        {
            this.destinationCountryCode = destinationCountryCode;
            return this;
        }

        public Builder destinationZipCode(String destinationZipCode)
        {
            this.destinationZipCode = destinationZipCode;
            return this;
        }

        public Builder discountAmount(ECLMoney discountAmount)
        {
            this.discountAmount = discountAmount;
            return this;
        }

        public Builder dutyAmount(ECLMoney dutyAmount)
        {
            this.dutyAmount = dutyAmount;
            return this;
        }

        public Builder freightAmount(ECLMoney freightAmount)
        {
            this.freightAmount = freightAmount;
            return this;
        }

        public Builder shipFromZipCode(String shipFromZipCode)
        {
            this.shipFromZipCode = shipFromZipCode;
            return this;
        }

        /**
         * Throws IllegalStateException carrying the field's errorMessageWhenMissing text for the
         * first required field, in name order, that is null. A String field also fails when
         * ECLStringUtil.isNullOrEmpty(value, true) reports it empty. ECLMoney fields are only
         * tested for null.
         */
        public ECLTransactionLevel3Info build() throws IllegalStateException
        {
            for(Map.Entry<FieldWrapper, String> entry : requiredFields.entrySet())
            {
                try
                {
                    // Builder declares the field being read, so its own code may read the private
                    // field reflectively without a setAccessible call. If access were refused, the
                    // IllegalAccessException is caught below and that field goes unchecked.
                    Object object = entry.getKey().field.get(this);
                    if (object == null)
                    {
                        throw new IllegalStateException(entry.getValue());

                    }
                    else if (object instanceof String)
                    {
                        String value = (String)object;
                        if (ECLStringUtil.isNullOrEmpty(value, true))
                        {
                            throw new IllegalStateException(entry.getValue());
                        }
                    }
                }
                catch (IllegalAccessException ignored)
                {
                }
            }

            // Setter calls made after build() change only the builder, so one builder can produce
            // several instances, each holding the values current when it was built.
            return new ECLTransactionLevel3Info(this);
        }
    }

    private final String destinationCountryCode;
    private final String destinationZipCode;
    private final String customerCode;
    private final String shipFromZipCode;
    private final ECLMoney discountAmount;
    private final ECLMoney freightAmount;
    private final ECLMoney dutyAmount;
    private final String productDescription;
    private final String purchaseOrderNumber;
    private final String merchantTaxId;
    private final ECLMoney tax;
    
    /**
     * Private, so build() is the only way to obtain an instance. It copies references, so ECLMoney
     * objects are shared with the builder rather than duplicated.
     */
    private ECLTransactionLevel3Info(Builder theBuilder)
    {
        this.destinationCountryCode = theBuilder.destinationCountryCode;
        this.destinationZipCode = theBuilder.destinationZipCode;
        this.customerCode = theBuilder.customerCode;
        this.shipFromZipCode = theBuilder.shipFromZipCode;
        this.discountAmount = theBuilder.discountAmount;
        this.freightAmount = theBuilder.freightAmount;
        this.dutyAmount = theBuilder.dutyAmount;
        this.productDescription = theBuilder.productDescription;
        this.merchantTaxId = theBuilder.merchantTaxId;
        this.purchaseOrderNumber = theBuilder.purchaseOrderNumber;
        this.tax = theBuilder.tax;
    }

    public String getCustomerCode()
    {
        return this.customerCode;
    }

    public String getDestinationCountryCode()
    {
        return this.destinationCountryCode;
    }

    public String getDestinationZipCode()
    {
        return this.destinationZipCode;
    }

    public ECLMoney getDiscountAmount()
    {
        return this.discountAmount;
    }

    public ECLMoney getDutyAmount()
    {
        return this.dutyAmount;
    }

    public ECLMoney getFreightAmount()
    {
        return this.freightAmount;
    }

    public String getShipFromZipCode()
    {
        return this.shipFromZipCode;
    }

    public String getProductDescription()
    {
        return this.productDescription;
    }

    public String getPurchaseOrderNumber()
    {
        return this.purchaseOrderNumber;
    }

    public String getMerchantTaxId()
    {
        return this.merchantTaxId;
    }

    public ECLMoney getTax()
    {
        return this.tax;
    }
}
