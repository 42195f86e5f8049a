/*
 * The cluster count plus total and assigned CPU and memory figures.
 */
package com.veldevel.ocp.obops.resource.model;

import lombok.Data;

@Data
public class OverviewClusterStatistic {
    private long clusterCount;
    private double totalCpu;
    private double assignedCpu;
    // memory in GB
    private double totalMemory;
    private double assignedMemory;
}
