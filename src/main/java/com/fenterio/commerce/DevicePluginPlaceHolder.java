/*
 * Holds the list of plugin definitions; the list is stored and returned as given, and is null
 * until set.
 */
package com.fenterio.commerce;

import java.util.List;

public class DevicePluginPlaceHolder
{
    private List<DevicePluginDefinition> plugins;

    public List<DevicePluginDefinition> getPlugins()
    {
        return plugins;
    }

    public void setPlugins(List<DevicePluginDefinition> plugins)
    {
        this.plugins = plugins;
    }
}
