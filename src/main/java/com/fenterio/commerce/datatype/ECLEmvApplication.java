/*
 * Holds an EMV application's aid, rid, pix and label as strings, bound by Jackson to JSON
 * properties of the same names. The no-argument constructor leaves all four null; the other sets
 * them, and no setters exist, so after construction the fields change only through Jackson.
 */
package com.fenterio.commerce.datatype;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ECLEmvApplication implements Serializable {

    @JsonProperty("aid")
    private String aid;

    @JsonProperty("rid")
    private String rid;

    @JsonProperty("pix")
    private String pix;

    @JsonProperty("label")
    private String label;

    public ECLEmvApplication() {
    }

    public ECLEmvApplication(String aid, String rid, String pix, String label) {
        this.aid = aid;
        this.rid = rid;
        this.pix = pix;
        this.label = label;
    }

    public String getAid() {
        return aid;
    }

    public String getRid() {
        return rid;
    }

    public String getPix() {
        return pix;
    }

    public String getLabel() {
        return label;
    }
}
