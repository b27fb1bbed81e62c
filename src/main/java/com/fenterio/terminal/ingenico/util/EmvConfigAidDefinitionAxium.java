/*
 * Describes one AID list entry: the AIDs it covers, an extended-AID flag, a kernel id, a
 * recommended application name, three data object list strings and a map of extra tag values.
 * EmvConfigAxium reads it through the package-private hasTag and getTagValue, which look keys up
 * in the tags map exactly as stored.
 */
package com.fenterio.terminal.ingenico.util;

import java.util.List;
import java.util.Map;

/**
 * Contains information pertaining to an EMV AID.
 */
public class EmvConfigAidDefinitionAxium {

    //FIELDS

    private List<String> aids;
    private boolean allowExtendedAid;
    private String kernelId;
    private String emvRecommendedAppName;
    private String ddol;
    private String tdol;
    private String udol;
    /**
     * Keyed by tag string with exact, case-sensitive lookups; it stays null until setTags is
     * called, so hasTag and getTagValue need it set first.
     */
    private Map<String, String> tags;

    //GETTERS/SETTERS

    public List<String> getAids() {
        return aids;
    }

    public void setAids(List<String> aids) {
        this.aids = aids;
    }

    public boolean getAllowExtendedAid() {
        return allowExtendedAid;
    }

    public void setAllowExtendedAid(boolean allowExtendedAid) {
        this.allowExtendedAid = allowExtendedAid;
    }

    public String getKernelId() {
        return kernelId;
    }

    public void setKernelId(String kernelId) {
        this.kernelId = kernelId;
    }

    public String getEmvRecommendedAppName() {
        return emvRecommendedAppName;
    }

    public void setEmvRecommendedAppName(String emvRecommendedAppName) {
        this.emvRecommendedAppName = emvRecommendedAppName;
    }

    public String getDdol() {
        return ddol;
    }

    public void setDdol(String ddol) {
        this.ddol = ddol;
    }

    public String getTdol() {
        return tdol;
    }

    public void setTdol(String tdol) {
        this.tdol = tdol;
    }

    public String getUdol() {
        return udol;
    }

    public void setUdol(String udol) {
        this.udol = udol;
    }

    public Map<String, String> getTags() {
        return tags;
    }

    public void setTags(Map<String, String> tags) {
        this.tags = tags;
    }

    //OTHER

    boolean hasTag(String tag) {
        // Checks key presence, so a tag stored with a null value still counts as present.
        return tags.containsKey(tag);
    }

    String getTagValue(String tag) {
        // Returns null both for a missing tag and for one stored with a null value; hasTag tells
        // these apart.
        return tags.get(tag);
    }

}
