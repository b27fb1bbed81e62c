/*
 * Base class for errors that can nest other errors, forming a tree whose display codes and strings
 * are joined with dots in depth-first order. Subclasses supply the display code and the debug
 * description. Localized text comes from one translator, held in a static field and shared by all
 * errors. Jackson serializes only the nested errors and omits them when the list is empty.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIncludeProperties({"nestedErrors"})
public abstract class ECCError {

    // Null until setTranslator is called; while it is null, getLocalizedDescription returns null.
    private static ECCErrorTranslator translator = null;
    public static void setTranslator(ECCErrorTranslator theTranslator)
    {
        translator = theTranslator;
    }

    public abstract String getDisplayCode();
    @JsonProperty(value = "nestedErrors")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<ECCError> nestedErrors = new ArrayList<ECCError>();

    public String getErrorMessage() { return null; }

    // Appends this error's code, then a dot and the full code of each nested error. For example,
    // code A with nested B, where B nests C, gives A.B.C, and A with nested B and C gives the same
    // string, so the nesting shape is not recoverable from the result.
    public String getFullDisplayCode() {
        StringBuilder fullCodeBuilder = new StringBuilder();
        fullCodeBuilder.append(getDisplayCode());
        for(ECCError error : nestedErrors) {
            fullCodeBuilder.append(".");
            fullCodeBuilder.append(error.getFullDisplayCode());
        }

        return fullCodeBuilder.toString();
    }
    public String getSimpleDisplayString() { return getDisplayCode(); }
    // Walks the tree the same way as getFullDisplayCode, but builds from getSimpleDisplayString,
    // which subclasses can override.
    public String getFullDisplayString() {
        StringBuilder fullDisplayStringBuilder = new StringBuilder();
        fullDisplayStringBuilder.append(getSimpleDisplayString());
        for(ECCError error : nestedErrors) {
            fullDisplayStringBuilder.append(".");
            fullDisplayStringBuilder.append(error.getFullDisplayString());
        }

        return fullDisplayStringBuilder.toString();
    }
    public abstract String getDebugDescription();

    public String getLocalizedDescription() {
        if (null != translator) {
            return translator.translateError(this);
        }
        else {
            return null;
        }
    }

    public String getDescription(final String prefix) {
        return String.format("%s ECCError??? %s", prefix, this.getLocalizedDescription());
    }

    // Returns the list held by this error itself, so changes made through it change this error's
    // nesting.
    public List<ECCError> getNestedErrors() { return nestedErrors; }
    public void addNestedError(final ECCError anError) {
        nestedErrors.add(anError);
    }

    @SupportedSince(Version = "5.5.0")
    public boolean isIgnorableUponTransactionStart() { return false; }

    // A null list is ignored; duplicates are kept, because every element is added.
    public void addNestedErrors(final List<ECCError> nestedErrors) {
        if (null != nestedErrors) {
            this.nestedErrors.addAll(nestedErrors);
        }
    }

    // same class: compares display codes; otherwise recurses through the nested errors
    public boolean contains(final ECCError anError) {
        if(anError.getClass().equals(this.getClass()))
            return anError.getDisplayCode().equals(this.getDisplayCode());
        else {
            for(ECCError nestedError : this.getNestedErrors()) {
                if(nestedError.contains(anError))
                    return true;
            }
            return false;
        }
    }

    /* Any two errors compare equal. Use .contains to find a scoped match. */
    @Override
    public boolean equals(Object other) {
        if(other == null) return false;
        if(other == this) return true;

        if(other instanceof ECCError) return true;

        return false;
    }
    @Override public String toString() {
        return getDebugDescription();
    }

}
