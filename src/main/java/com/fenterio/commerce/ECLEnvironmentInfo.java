/*
 * getEnvironmentInfo builds a read-only snapshot made of two name and value lists: component
 * versions and runtime details. The runtime details start with five Java system properties. When
 * the factory has a context, they continue with its OS attributes, then battery level and charging
 * state. A null set, list, map or context is skipped instead of failing. The private constructor
 * wraps both lists so the getters can hand them out directly.
 */
package com.fenterio.commerce;

import nornelin.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Snapshot of the running environment taken from a commerce factory: the versions of the core, the
 * plugins and the device providers, and the Java, OS and device details.
 */
public class ECLEnvironmentInfo implements ECLEnvironmentInfoInterface {
    /**
     * Read with System.getProperty, so a property that is not set gives an entry with a null
     * value; the entry is still added.
     */
    private static final String[] SYSTEM_PROPERTIES = {"java.version", "java.vendor", "os.name", "os.arch", "os.version"};

    private final List<ECLVersionInfo> componentVersions;
    private final List<ECLRuntimeInfo> runtimeInformation;

    private ECLEnvironmentInfo(List<ECLVersionInfo> componentVersions, List<ECLRuntimeInfo> runtimeInformation) {
        // These are unmodifiable views over lists that only getEnvironmentInfo built and that
        // nothing else holds, so the lists cannot change after construction.
        this.componentVersions = Collections.unmodifiableList(componentVersions);
        this.runtimeInformation = Collections.unmodifiableList(runtimeInformation);
    }

    /**
     * The core version comes first, then the factory's version lists and the versions of its card
     * reader, printer and check reader providers. A null factory gives only the core version and
     * the Java and OS details.
     */
    public static ECLEnvironmentInfoInterface getEnvironmentInfo(CommerceFactory factory) {
        List<ECLVersionInfo> versions = new ArrayList<>();
        versions.add(new ECLVersionInfo("commerce-core", CoreVersionInfo.getVersion()));

        List<ECLRuntimeInfo> runtime = new ArrayList<>();
        for (String property : SYSTEM_PROPERTIES) {
            runtime.add(new ECLRuntimeInfo(property, System.getProperty(property)));
        }

        if (factory != null) {
            // The factory reports a set of lists, one per component it reports. The iteration
            // order of the set decides how those lists are ordered here.
            Set<List<ECLVersionInfo>> versionInfoSet = factory.getVersionInfo();
            if (versionInfoSet != null) {
                for (List<ECLVersionInfo> versionInfoList : versionInfoSet) {
                    if (versionInfoList != null) {
                        versions.addAll(versionInfoList);
                    }
                }
            }
            addProviderVersions(versions, factory.getCardReaders());
            addProviderVersions(versions, factory.getPrinters());
            addProviderVersions(versions, factory.getCheckReaders());

            // OS attributes and the two battery entries are added only when there is a context.
            // Without one, the runtime list holds just the five system properties.
            Context context = factory.getContext();
            if (context != null) {
                Map<String, String> osAttributes = context.getAttributesForOS();
                if (osAttributes != null) {
                    for (Map.Entry<String, String> attribute : osAttributes.entrySet()) {
                        runtime.add(new ECLRuntimeInfo(attribute.getKey(), attribute.getValue()));
                    }
                }
                // These are added after the OS attributes, so they are present even when
                // getAttributesForOS returns null.
                runtime.add(new ECLRuntimeInfo("batteryLevel", context.getBatteryLevel()));
                runtime.add(new ECLRuntimeInfo("batteryChargingState", context.getBatteryChargingState()));
            }
        }
        return new ECLEnvironmentInfo(versions, runtime);
    }

    /**
     * A null provider set, or a null list from a provider, adds nothing. A null element inside the
     * set would throw NullPointerException at getVersionInfos.
     */
    private static void addProviderVersions(List<ECLVersionInfo> versions, Set<? extends DeviceProvider<?>> providers) {
        if (providers == null) {
            return;
        }
        for (DeviceProvider<?> provider : providers) {
            List<ECLVersionInfo> versionInfoList = provider.getVersionInfos();
            if (versionInfoList != null) {
                versions.addAll(versionInfoList);
            }
        }
    }

    @Override
    public List<ECLVersionInfo> getComponentVersions() {
        return componentVersions;
    }

    @Override
    public List<ECLRuntimeInfo> getRuntimeInformation() {
        return runtimeInformation;
    }
}
