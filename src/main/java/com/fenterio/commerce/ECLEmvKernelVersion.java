/*
 * Describes the EMV kernel versions: one contact kernel version, the entry point version and a
 * list of per-brand contactless kernel versions. Jackson sets all of them once through the
 * annotated constructor, and none can be changed afterwards through this class.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

@CsdkApiChange(version = "6.6.0", type = ECLApiChangeType.Add)
public class ECLEmvKernelVersion {
    private final List<ECLEmvContactlessKernelVersion> emvContactlessKernelVersions;
    private final String emvContactKernelVersion;
    private final String entryPointVersion;

    @JsonCreator
    public ECLEmvKernelVersion(@JsonProperty("emvContactlessKernelVersions") List<ECLEmvContactlessKernelVersion> emvContactlessKernelVersions,
                               @JsonProperty("emvContactKernelVersion") String emvContactKernelVersion,
                               @JsonProperty("entryPointVersion") String entryPointVersion) {
        this.emvContactKernelVersion = emvContactKernelVersion;
        this.emvContactlessKernelVersions = emvContactlessKernelVersions;
        this.entryPointVersion = entryPointVersion;
    }

    public List<ECLEmvContactlessKernelVersion> getEmvContactlessKernelVersions() {
        // Returns an unmodifiable wrapper instead of the stored list, so callers cannot add or
        // remove entries through the getter. A null list stays null and does not become an empty
        // list.
        return emvContactlessKernelVersions == null ? null : Collections.unmodifiableList(emvContactlessKernelVersions);
    }

    public String getEmvContactKernelVersion() {
        return emvContactKernelVersion;
    }

    public String getEntryPointVersion() {
        return entryPointVersion;
    }
}
