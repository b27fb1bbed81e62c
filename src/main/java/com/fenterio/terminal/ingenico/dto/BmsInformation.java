/*
 * Holds six text values (a uuid, a daily call time, a last-call timestamp, an action result and
 * two dates) and converts them to and from JSON. fromJson parses a string with Jackson's
 * ObjectMapper, which builds the object through the no-argument constructor and the setters.
 * toJson writes the same six keys by string concatenation, so its output uses the property names
 * that fromJson binds to. Every value field starts as an empty string rather than null.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class BmsInformation {
    /**
     * These key names are used only by toJson. Each matches the bean property name of its getter
     * and setter, which is how Jackson maps the keys back in fromJson.
     */
    private final String uuidKey = "uuid";
    private final String dailyCallTimeKey = "dailyCallTime";
    private final String lastCallTimestampKey = "lastCallTimestamp";
    private final String actionResultKey = "actionResult";
    private final String certDateKey = "certDate";
    private final String binDateKey = "binDate";

    private String uuid = "";
    private String dailyCallTime = "";
    private String lastCallTimestamp = "";
    private String actionResult = "";
    private String certDate = "";
    private String binDate = "";

    public BmsInformation() {
        this.uuid = "";
        this.dailyCallTime = "";
        this.lastCallTimestamp = "";
        this.actionResult = "";
        this.certDate = "";
        this.binDate = "";
    }

    /**
     * certDate and binDate are not parameters and stay empty until their setters are called.
     */
    public BmsInformation(String uuid, String dailyCallTime, String lastCallTimestamp, String actionResult) {
        this.uuid = uuid;
        this.dailyCallTime = dailyCallTime;
        this.lastCallTimestamp = lastCallTimestamp;
        this.actionResult = actionResult;
        this.certDate = "";
        this.binDate = "";
    }

    /**
     * Any IOException from parsing returns a new instance whose fields are all empty strings. That
     * covers Jackson's processing exceptions, such as malformed JSON or, under Jackson's default
     * settings, a key with no matching setter. A caller cannot tell a failed parse from an empty
     * record.
     */
    public static BmsInformation fromJson(String jsonBmsInformation) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            BmsInformation bmsInformation = mapper.readValue(jsonBmsInformation, BmsInformation.class);

            return bmsInformation;
        } catch (IOException e) {
            return new BmsInformation();
        }
    }

    /**
     * Values are written verbatim between quotes in a fixed key order. For example, uuid "u1" with
     * every other field empty gives
     * {"uuid":"u1","dailyCallTime":"","lastCallTimestamp":"","actionResult":"","certDate":"","binDate":""}.
     */
    public String toJson() {
        return "{"
                + "\"" + uuidKey + "\":\"" + uuid + "\","
                + "\"" + dailyCallTimeKey + "\":\"" + dailyCallTime + "\","
                + "\"" + lastCallTimestampKey + "\":\"" + lastCallTimestamp + "\","
                + "\"" + actionResultKey + "\":\"" + actionResult + "\","
                + "\"" + certDateKey + "\":\"" + certDate + "\","
                + "\"" + binDateKey + "\":\"" + binDate + "\""
                + "}";
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String bmsUuid) {
        this.uuid = bmsUuid;
    }

    public String getDailyCallTime() {
        return dailyCallTime;
    }

    public void setDailyCallTime(String bmsDailyCallTime) {
        this.dailyCallTime = bmsDailyCallTime;
    }

    public String getLastCallTimestamp() {
        return lastCallTimestamp;
    }

    public void setLastCallTimestamp(String bmsLastCallTimestamp) {
        this.lastCallTimestamp = bmsLastCallTimestamp;
    }

    public String getActionResult() {
        return actionResult;
    }

    public void setActionResult(String action) {
        this.actionResult = action;
    }

    public String getCertDate() {
        return certDate;
    }

    public void setCertDate(String certDate) {
        this.certDate = certDate;
    }

    public String getBinDate() {
        return binDate;
    }

    public void setBinDate(String binDate) {
        this.binDate = binDate;
    }
}
