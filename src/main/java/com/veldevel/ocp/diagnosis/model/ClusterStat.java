/*
 * One cluster's query and transaction rates plus its cluster type, which may be null.
 */
package com.veldevel.ocp.diagnosis.model;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;

import lombok.Data;

@Data
public class ClusterStat {
    private Long clusterId;
    private ObClusterType clusterType;
    private Double qps;
    private Double tps;
}
