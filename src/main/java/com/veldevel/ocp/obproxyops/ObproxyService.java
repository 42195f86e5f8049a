/*
 * Lists the proxy clusters, each with an id and a status, for the overview.
 */
package com.veldevel.ocp.obproxyops;

import com.veldevel.ocp.core.model.obproxy.ObproxyCluster;

import java.util.List;

public interface ObproxyService {
    List<ObproxyCluster> listOverviewObproxy();
}
