/*
 * Six optional healthcare money amounts, built only through the nested Builder because the
 * constructor is private. Each Builder setter stores one value and returns the same builder so
 * calls can be chained, and build copies all six current values into a new instance. The outer
 * class has getters but no setters, so a built instance keeps the amounts it was given. Nothing
 * checks for null, so an amount that was never set comes back as null from its getter.
 */
package com.fenterio.commerce.datatype;

public class ECLHealthcareAmount {
    private ECLMoney overTheCounterAmount;
    private ECLMoney prescriptionAmount;
    private ECLMoney clinicAmount;
    private ECLMoney dentalAmount;
    private ECLMoney visionAmount;
    private ECLMoney transitAmount;

    private ECLHealthcareAmount(){
    }

    public ECLMoney getOverTheCounterAmount() {
        return overTheCounterAmount;
    }

    public ECLMoney getPrescriptionAmount() {
        return prescriptionAmount;
    }

    public ECLMoney getClinicAmount() {
        return clinicAmount;
    }

    public ECLMoney getDentalAmount() {
        return dentalAmount;
    }

    public ECLMoney getVisionAmount() {
        return visionAmount;
    }

    public ECLMoney getTransitAmount() {
        return transitAmount;
    }

    /**
     * Holds the pending values between setter calls, and any subset of them may be left unset.
     */
    public static class Builder {
        private ECLMoney overTheCounterAmount;
        private ECLMoney prescriptionAmount;
        private ECLMoney clinicAmount;
        private ECLMoney dentalAmount;
        private ECLMoney visionAmount;
        private ECLMoney transitAmount;

        public Builder overTheCounterAmount(ECLMoney overTheCounterAmount){
            this.overTheCounterAmount = overTheCounterAmount;
            return this;
        }

        public Builder prescriptionAmount(ECLMoney prescriptionAmount){
            this.prescriptionAmount = prescriptionAmount;
            return this;
        }

        public Builder clinicAmount(ECLMoney clinicAmount){
            this.clinicAmount = clinicAmount;
            return this;
        }

        public Builder dentalAmount(ECLMoney dentalAmount){
            this.dentalAmount = dentalAmount;
            return this;
        }

        public Builder visionAmount(ECLMoney visionAmount){
            this.visionAmount = visionAmount;
            return this;
        }

        public Builder transitAmount(ECLMoney transitAmount){
            this.transitAmount = transitAmount;
            return this;
        }

        /**
         * The builder is not reset, so it can be reused. Each call returns a distinct instance
         * that holds the builder's current references. Setter calls made after a build do not
         * affect instances already built.
         */
        public ECLHealthcareAmount build(){
            ECLHealthcareAmount healthcareAmount = new ECLHealthcareAmount();

            healthcareAmount.overTheCounterAmount = this.overTheCounterAmount;
            healthcareAmount.prescriptionAmount = this.prescriptionAmount;
            healthcareAmount.clinicAmount = this.clinicAmount;
            healthcareAmount.dentalAmount = this.dentalAmount;
            healthcareAmount.visionAmount = this.visionAmount;
            healthcareAmount.transitAmount = this.transitAmount;

            return healthcareAmount;
        }
    }
}
