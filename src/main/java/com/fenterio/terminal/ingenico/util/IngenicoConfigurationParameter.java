/*
 * A value object pairing a group and an index with a data string, built empty, from explicit
 * parts, or from a parameter type that supplies the group and index.
 */
package com.fenterio.terminal.ingenico.util;

import com.fenterio.terminal.ingenico.IngenicoConfigurationParameterType;

/**
 * A configuration parameter identified by its group and index.
 */
public class IngenicoConfigurationParameter {

    //FIELDS

    private String group;
    private String index;
    private String data;

    //CONSTRUCTORS

    public IngenicoConfigurationParameter() {
    }

    /**
     * Goes through the setters, so anything later added to them also applies at construction.
     */
    public IngenicoConfigurationParameter(String group, String index, String data) {
        setGroup(group);
        setIndex(index);
        setData(data);
    }

    /**
     * With a null parameterType only data is set, and group and index stay null.
     */
    public IngenicoConfigurationParameter(IngenicoConfigurationParameterType parameterType, String data) {
        if (parameterType != null) {
            setGroup(parameterType.getGroup());
            setIndex(parameterType.getIndex());
        }

        setData(data);
    }

    //GETTER/SETTERS

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
