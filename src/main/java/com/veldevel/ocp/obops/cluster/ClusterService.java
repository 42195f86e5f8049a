/*
 * Lists the clusters shown on the overview, each with id, name and status.
 */
package com.veldevel.ocp.obops.cluster;

import com.veldevel.ocp.obops.cluster.model.Cluster;

import java.util.List;

public interface ClusterService {
    List<Cluster> listOverviewClusters();
}
