/*
 * Supplies the hosts, each with an id and a status, for the overview.
 */
package com.veldevel.ocp.compute.host;

import com.veldevel.ocp.core.model.host.HostOverview;

import java.util.List;

public interface HostService {
    List<HostOverview> findOverviewHosts();
}
