/*
 * Holds an EMV configuration made of a selection method string, a list of AID definitions and a
 * map of global tags, and derives contactless CVM limits per card brand.
 * getEmvContactlessCvmLimits walks the AID definitions in list order; for each that carries the
 * CVM limit tag it maps the first AID to an application provider, then to a card brand, and parses
 * the tag value as a long.
 */
package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLStringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Object map for JSON file containing merchant's EMV configuration details for AXIUM configuration files.
 */
public class EmvConfigAxium {

    //FIELDS

    private String selectionMethod;
    private List<EmvConfigAidDefinitionAxium> aidList;
    private Map<String, String> globalTags;
    /**
     * Looked up in each AID definition's own tags map; the global tags are not consulted for the
     * limits.
     */
    private static final String cvmLimitTag = "DF8126";

    //GETTERS/SETTERS

    public String getSelectionMethod() {
        return selectionMethod;
    }

    public void setSelectionMethod(String selectionMethod) {
        this.selectionMethod = selectionMethod;
    }

    public List<EmvConfigAidDefinitionAxium> getAidList() {
        return aidList;
    }

    public void setAidList(List<EmvConfigAidDefinitionAxium> aidList) {
        this.aidList = aidList;
    }

    public Map<String, String> getGlobalTags() {
        return globalTags;
    }

    public void setGlobalTags(Map<String, String> globalTags) {
        this.globalTags = globalTags;
    }

    //OTHER

    public Map<ECLCardBrand, Long> getEmvContactlessCvmLimits() {
        Map<ECLCardBrand, Long> cvmLimits = new HashMap<>();
        for (EmvConfigAidDefinitionAxium aidDefinition: aidList) {
            if (aidDefinition.hasTag(cvmLimitTag)) {
                // Only the first AID picks the brand, so the AID list must be non-empty; the other
                // AIDs in the same definition are ignored.
                String firstAid = aidDefinition.getAids().get(0);
                ECLEmvApplicationProviderRid applicationProvider = ECLEmvApplicationProviderRid.determineApplicationProviderByAid(firstAid);
                ECLCardBrand cardBrand = ECLCardBrand.getCardBrandFromEmvApplicationProvider(applicationProvider);
                // The first definition in list order wins for a brand: with limits 5000 and then
                // 10000 for one brand, 5000 is kept and the later value is never read.
                if (!cvmLimits.containsKey(cardBrand)) {
                    String cvmLimitText = aidDefinition.getTagValue(cvmLimitTag);
                    // A blank value adds no entry, so a later definition for the same brand can
                    // still supply the limit.
                    if (!ECLStringUtil.isNullOrEmpty(cvmLimitText, true)) {
                        // After whitespace removal the text must be a decimal integer, or
                        // Long.parseLong throws NumberFormatException and no map is returned.
                        cvmLimitText = StringUtil.removeWhitespace(cvmLimitText);
                        cvmLimits.put(cardBrand, Long.parseLong(cvmLimitText));
                    }
                }
            }
        }
        return cvmLimits;
    }
}
