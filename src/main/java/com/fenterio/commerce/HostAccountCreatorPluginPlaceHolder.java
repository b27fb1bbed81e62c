/*
 * Wraps the list of host account creator plugin definitions, bound through its hostPlugins getter
 * and setter.
 */
package com.fenterio.commerce;

import java.util.List;

public class HostAccountCreatorPluginPlaceHolder {

    private List<HostAccountCreatorPluginDefinition> hostPlugins;

    public List<HostAccountCreatorPluginDefinition> getHostPlugins() {
        return hostPlugins;
    }

    public void setHostPlugins(List<HostAccountCreatorPluginDefinition> hostPlugins) {
        this.hostPlugins = hostPlugins;
    }
}
