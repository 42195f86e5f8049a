/*
 * Collects cluster performance statistics; addValue appends in the order given, keeping any
 * duplicates.
 */
package com.veldevel.ocp.statistics.overview.model;

import com.veldevel.ocp.diagnosis.model.ClusterStat;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class PerfStatusStatistics {
    private List<ClusterStat> clusterStats = new ArrayList<>();

    public void addValue(List<ClusterStat> stats) {
        clusterStats.addAll(stats);
    }
}
