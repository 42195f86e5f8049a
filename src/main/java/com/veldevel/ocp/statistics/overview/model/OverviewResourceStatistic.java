/*
 * Wraps the cluster resource statistic returned by getOverviewResourceStatistic.
 */
package com.veldevel.ocp.statistics.overview.model;

import com.veldevel.ocp.obops.resource.model.OverviewClusterStatistic;

import lombok.Data;

@Data
public class OverviewResourceStatistic {
    private OverviewClusterStatistic overviewClusterStatistic;
}
