package com.fenterio.commerce;

/**
 * One detail of the runtime environment, as a name and its value (e.g. "java.version": "17").
 */
public class ECLRuntimeInfo {

    private final String name;
    private final String value;

    public ECLRuntimeInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
