/*
 * Supplies the environment's component versions and runtime information.
 */
package com.fenterio.commerce;

import java.util.List;

public interface ECLEnvironmentInfoInterface {
	List<ECLVersionInfo> getComponentVersions();
	List<ECLRuntimeInfo> getRuntimeInformation();
}
