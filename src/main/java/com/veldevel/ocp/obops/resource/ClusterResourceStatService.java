/*
 * Computes the cluster count and the CPU and memory totals for the overview.
 */
package com.veldevel.ocp.obops.resource;

import com.veldevel.ocp.obops.resource.model.OverviewClusterStatistic;

public interface ClusterResourceStatService {
    OverviewClusterStatistic getOverviewClusterStatistic();
}
