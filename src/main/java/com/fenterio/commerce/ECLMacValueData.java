package com.fenterio.commerce;

/**
 * A MAC value calculated by the card reader, with the KSN of the key that made it where the key
 * scheme has one.
 */
public class ECLMacValueData {

    /**
     * The MAC scheme used.
     */
    public enum MacType {
        CANADA
    }

    private final MacType macType;
    private final ECCSensitiveDataInterface macValue;
    private final ECCSensitiveDataInterface macKsn;

    /**
     * A MAC value without a KSN; getMacKsn returns null.
     */
    public ECLMacValueData(MacType macType, ECCSensitiveDataInterface macValue) {
        this(macType, macValue, null);
    }

    public ECLMacValueData(MacType macType, ECCSensitiveDataInterface macValue, ECCSensitiveDataInterface macKsn) {
        this.macType = macType;
        this.macValue = macValue;
        this.macKsn = macKsn;
    }

    public MacType getMacType() {
        return macType;
    }

    public ECCSensitiveDataInterface getMacValue() {
        return macValue;
    }

    public ECCSensitiveDataInterface getMacKsn() {
        return macKsn;
    }
}
