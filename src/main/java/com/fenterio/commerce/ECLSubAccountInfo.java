package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents the information associated with a sub-account.
 */
public class ECLSubAccountInfo {

    /**
     * Unlike the store-and-forward summaries, these fields are not final, and Jackson fills them
     * directly by the names given here, not through the builder.
     */
    @JsonProperty("name")
    private String name;

    @JsonProperty("id")
    private String id;

    @JsonProperty("description")
    private String description;

    @JsonProperty("tradeName")
    private String tradeName;

    @JsonProperty("businessPhone")
    private String businessPhone;

    @JsonProperty("businessEmail")
    private String businessEmail;

    @JsonProperty("businessWebsite")
    private String businessWebsite;

    /**
     * signatureOption has no default here, unlike in ECLTerminalConfiguration, so it stays null
     * unless set.
     */
    @JsonProperty("signatureOption")
    private ECLSignatureOption signatureOption;

    /**
     * This class implements the builder pattern. Instances of ECLSubAccountInfo can be built from default values.
     */
    public static class Builder {

        /**
         * All start null, so build() on a fresh builder yields an instance whose getters all
         * return null.
         */
        private String name ;
        private String id ;
        private String description ;
        private String tradeName ;
        private String businessPhone ;
        private String businessEmail ;
        private String businessWebsite ;
        private ECLSignatureOption signatureOption ;


        /**
         * Add a name value to the Builder.
         *
         * @param name name of the sub-account.
         * @return the builder for use in chaining calls.
         */
        public Builder name(String name) {
            this.name = name ;
            return this;
        }

        /**
         * Add an id value to the Builder.
         *
         * @param id id of the sub-account.
         * @return the builder for use in chaining calls.
         */
        public Builder id(String id) {
            this.id = id ;
            return this;
        }

        /**
         * Add a description value to the Builder.
         *
         * @param description description of the sub-account.
         * @return the builder for use in chaining calls.
         */
        public Builder description(String description) {
            this.description = description ;
            return this;
        }

        /**
         * Add a tradeName value to the Builder.
         *
         * @param tradeName tradeName of the sub-account.
         * @return the builder for use in chaining calls.
         */
        public Builder tradeName(String tradeName) {
            this.tradeName = tradeName ;
            return this;
        }

        /**
         * Add a businessPhone value to the Builder.
         *
         * @param businessPhone business phone number of the sub-account.
         * @return the builder for use in chaining calls.
         */
        public Builder businessPhone(String businessPhone) {
            this.businessPhone = businessPhone ;
            return this;
        }

        /**
         * Add a businessEmail value to the Builder.
         *
         * @param businessEmail business email address of the sub-account.
         * @return the builder for use in chaining calls.
         */
        public Builder businessEmail(String businessEmail) {
            this.businessEmail = businessEmail ;
            return this;
        }

        /**
         * Add a businessWebsite value to the Builder.
         *
         * @param businessWebsite business website of the sub-account.
         * @return the builder for use in chaining calls.
         */
        public Builder businessWebsite(String businessWebsite) {
            this.businessWebsite = businessWebsite ;
            return this;
        }

        /**
         * Add a signatureOption value to the Builder.
         *
         * @param signatureOption signature option of the sub-account.
         * @return the builder for use in chaining calls.
         */
        public Builder signatureOption(ECLSignatureOption signatureOption) {
            this.signatureOption = signatureOption ;
            return this;
        }

        /**
         * Generate a {@link ECLSubAccountInfo} from the current state of the {@link Builder}.
         *
         * @return the {@link ECLSubAccountInfo}.
         */
        public ECLSubAccountInfo build() {
            // The builder methods have no set prefix and the builder carries no Jackson
            // annotation, so only code uses it; each build() takes its current state.
            return new ECLSubAccountInfo(this) ;
        }


    }

    /**
     * Copies every builder field as it is, with no defaults or checks; changing the builder later
     * does not affect this instance.
     */
    private ECLSubAccountInfo(Builder builder) {
        this.name = builder.name ;
        this.id = builder.id ;
        this.description = builder.description ;
        this.tradeName = builder.tradeName ;
        this.businessPhone = builder.businessPhone ;
        this.businessEmail = builder.businessEmail ;
        this.businessWebsite = builder.businessWebsite ;
        this.signatureOption = builder.signatureOption ;
    }

    /**
     * Jackson creates the instance with this constructor and then writes the annotated fields. The
     * class has no setters, so outside deserialization the values are fixed after build().
     */
    private ECLSubAccountInfo() {

    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getTradeName() {
        return tradeName;
    }

    public String getBusinessPhone() {
        return businessPhone;
    }

    public String getBusinessEmail() {
        return businessEmail;
    }

    public String getBusinessWebsite() {
        return businessWebsite;
    }

    public ECLSignatureOption getSignatureOption() {
        return signatureOption;
    }

}
