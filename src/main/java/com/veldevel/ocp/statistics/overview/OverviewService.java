/*
 * The four overview reads. Status and resource statistic take module names, and the cluster and
 * tenant resource reads take comma-separated metrics, group-by labels, key:value label filters and
 * a top-N limit.
 */
package com.veldevel.ocp.statistics.overview;

import com.veldevel.ocp.obops.cluster.model.Cluster;
import com.veldevel.ocp.obops.tenant.model.Tenant;
import com.veldevel.ocp.statistics.overview.model.OverviewResourceStatistic;
import com.veldevel.ocp.statistics.overview.model.OverviewResources;
import com.veldevel.ocp.statistics.overview.model.OverviewStatus;

import java.util.List;

public interface OverviewService {
    OverviewStatus getOverviewStatus(List<String> modules);

    List<OverviewResources<Cluster>> getOverviewClusterResources(String metrics, String groupBy, String labels,
            int limit);

    List<OverviewResources<Tenant>> getOverviewTenantResources(String metrics, String groupBy, String labels,
            int limit);

    OverviewResourceStatistic getOverviewResourceStatistic(List<String> modules);
}
