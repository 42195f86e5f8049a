/*
 * Gathers the data behind an overview dashboard by delegating to cluster, tenant, host, proxy,
 * alarm, task, backup, diagnosis and metric services. Most getters wrap one service call, log any
 * exception and rethrow it wrapped in a RuntimeException. The two resource methods instead log and
 * return an empty list. getOverviewPerformances adds cluster types, read from the overview
 * repository, to the diagnosis stats before aggregating them. Both resource methods share
 * getOverviewResources, which queries realtime top metrics, groups them by metric name and joins
 * each value back to a cluster or tenant through a string key built from name and id labels.
 */
package com.veldevel.ocp.statistics.overview.service;

import com.veldevel.ocp.alarm.IOcpAlarmSearchService;
import com.veldevel.ocp.alarm.model.EventSearchCondition;
import com.veldevel.ocp.alarm.model.OcpAlarm;
import com.veldevel.ocp.backup.BackupOperationFacade;
import com.veldevel.ocp.backup.model.dto.request.QueryDataBackupTaskParam;
import com.veldevel.ocp.backup.model.dto.response.DataBackupHistoryWrapperTask;
import com.veldevel.ocp.compute.host.HostService;
import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;
import com.veldevel.ocp.core.metadb.repo.ob.repository.ObClusterOverviewRepository;
import com.veldevel.ocp.core.metadb.repo.task.model.TaskInstanceOverview;
import com.veldevel.ocp.core.model.host.HostOverview;
import com.veldevel.ocp.core.model.obproxy.ObproxyCluster;
import com.veldevel.ocp.diagnosis.DiagStatService;
import com.veldevel.ocp.diagnosis.model.ClusterStat;
import com.veldevel.ocp.monitor.MetricService;
import com.veldevel.ocp.monitor.helper.MetricMetaMapContainer;
import com.veldevel.ocp.monitor.model.TopMetricValue;
import com.veldevel.ocp.monitor.param.MetricQueryParams;
import com.veldevel.ocp.obops.cluster.ClusterService;
import com.veldevel.ocp.obops.cluster.model.Cluster;
import com.veldevel.ocp.obops.resource.ClusterResourceStatService;
import com.veldevel.ocp.obops.resource.model.OverviewClusterStatistic;
import com.veldevel.ocp.obops.tenant.TenantService;
import com.veldevel.ocp.obops.tenant.model.Tenant;
import com.veldevel.ocp.obproxyops.ObproxyService;
import com.veldevel.ocp.service.task.TaskService;
import com.veldevel.ocp.statistics.overview.model.OverviewResources;
import com.veldevel.ocp.statistics.overview.model.PerfStatusStatistics;

import java.time.OffsetDateTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class OverviewFacade {
    @Autowired
    private ClusterService clusterService;

    @Autowired
    private TenantService tenantService;

    @Autowired
    private HostService hostService;

    @Autowired
    private ObproxyService obproxyService;

    @Autowired
    private IOcpAlarmSearchService ocpAlarmSearchService;

    @Autowired
    private TaskService taskService;

    @Autowired
    private MetricService metricService;

    @Autowired
    private DiagStatService diagStatService;

    @Autowired
    private ClusterResourceStatService clusterResourceStatService;

    @Autowired
    @Qualifier("proxyBackupServiceImpl")
    private BackupOperationFacade backupOperationFacade;

    @Autowired
    private MetricMetaMapContainer metricMetaMapContainer;

    @Autowired
    private ObClusterOverviewRepository obClusterOverviewRepository;

    /**
     * Label names read from each TopMetricValue to rebuild the same key that clusterKey or
     * tenantKey builds from a Cluster or Tenant; if the labels differ from these names, no metric
     * value matches a target.
     */
    private static final String LABEL_CLUSTER_NAME = "ob_cluster_name";
    private static final String LABEL_CLUSTER_ID = "ob_cluster_id";
    private static final String LABEL_TENANT_NAME = "tenant_name";

    /**
     * Wraps any failure, checked or not, in a RuntimeException after logging it, so callers see
     * one unchecked type.
     */
    public OverviewClusterStatistic getOverviewClusterStatistic() {
        try {
            return clusterResourceStatService.getOverviewClusterStatistic();
        } catch (Exception e) {
            log.error("OverviewFacade getOverviewClusterStatistic error.", e);
            throw new RuntimeException(e);
        }
    }

    public List<Cluster> getOverviewClusters() {
        try {
            return clusterService.listOverviewClusters();
        } catch (Exception e) {
            log.error("OverviewFacade getOverviewClusters error.", e);
            throw new RuntimeException(e);
        }
    }

    public List<Tenant> getOverviewTenants() {
        try {
            return tenantService.listAllTenantWithAuth();
        } catch (Exception e) {
            log.error("OverviewFacade getOverviewTenants error.", e);
            throw new RuntimeException(e);
        }
    }

    public List<HostOverview> getOverviewHosts() {
        try {
            return hostService.findOverviewHosts();
        } catch (Exception e) {
            log.error("OverviewFacade getOverviewHosts error.", e);
            throw new RuntimeException(e);
        }

    }

    public List<ObproxyCluster> getOverviewObProxies() {
        try {
            return obproxyService.listOverviewObproxy();
        } catch (Exception e) {
            log.error("OverviewFacade getOverviewObProxys error.", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The condition is built with no fields set, and Pageable.ofSize(3000) asks only for the first
     * page, so at most 3000 active alarms are returned.
     */
    public List<OcpAlarm> getOverviewAlarms() {
        try {
            return ocpAlarmSearchService
                    .searchActivedAlarms(EventSearchCondition.builder().build(),
                            Pageable.ofSize(3000))
                    .toList();
        } catch (Exception e) {
            log.error("OverviewFacade getOverviewAlarms error.", e);
            throw new RuntimeException(e);
        }
    }

    public List<DataBackupHistoryWrapperTask> getOverviewBackupTasks() {
        // The window covers the seven days ending now and is computed before the try, so the times
        // themselves never reach the catch.
        OffsetDateTime endTime = OffsetDateTime.now();
        OffsetDateTime startTime = endTime.minusDays(7);

        try {
            return backupOperationFacade.listOverviewBackupTasks(
                    QueryDataBackupTaskParam.builder().startTime(startTime).endTime(endTime).build());
        } catch (Exception e) {
            log.error("OverviewFacade getOverviewBackupTasks error.", e);
            throw new RuntimeException(e);
        }
    }

    public List<TaskInstanceOverview> getOverviewTasks() {
        try {
            return taskService.listOverviewTasks();
        } catch (Exception e) {
            log.error("OverviewFacade getOverviewTasks error.", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Stats are taken at the current time, given a cluster type where the repository knows the
     * cluster id, and then folded into one PerfStatusStatistics.
     */
    public PerfStatusStatistics getOverviewPerformances() {
        try {
            OffsetDateTime currentTime = OffsetDateTime.now();
            List<ClusterStat> allClusterStats = diagStatService.getAllClusterStat(currentTime);

            // fill cluster type in cluster stats
            List<Long> clusterIds = allClusterStats.stream().map(ClusterStat::getClusterId).collect(Collectors.toList());
            // Stays empty when there are no stats, so the repository is never queried with an
            // empty id list.
            Map<Long, ObClusterType> clusterTypeMap = new HashMap<>();
            if (CollectionUtils.isNotEmpty(clusterIds)) {
                obClusterOverviewRepository.findAllById(clusterIds).forEach(obCluster -> {
                    clusterTypeMap.put(obCluster.getId(), obCluster.getType());
                });
            }
            allClusterStats.forEach(clusterStat -> {
                ObClusterType clusterType = clusterTypeMap.get(clusterStat.getClusterId());
                // A stat whose cluster id has no repository row keeps whatever type it already
                // had, rather than being set to null.
                if (clusterType != null) {
                    clusterStat.setClusterType(clusterType);
                }
            });

            PerfStatusStatistics perfClusterStats = new PerfStatusStatistics();
            // With no stats, an empty PerfStatusStatistics is returned instead of an error.
            if (CollectionUtils.isNotEmpty(allClusterStats)) {
                perfClusterStats.addValue(allClusterStats);
            }
            return perfClusterStats;
        } catch (Exception e) {
            log.error("OverviewFacade getOverviewPerformances error.", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Key example: a cluster named c1 with obClusterId 100 gives "c1_100", and a metric value
     * labelled ob_cluster_name=c1 and ob_cluster_id=100 builds the same key, so the two are
     * joined. Unlike the status getters, any failure here, including a null obClusterId making
     * toString throw, is logged and turned into an empty list.
     */
    public List<OverviewResources<Cluster>> getOverviewClusterResources(MetricQueryParams param) {
        try {
            List<Cluster> clusters = clusterService.listOverviewClusters();
            return getOverviewResources(param, clusters, cluster -> clusterKey(cluster.getName(),
                    cluster.getObClusterId().toString()),
                    topMetricValue -> clusterKey(
                            topMetricValue.getLabel(LABEL_CLUSTER_NAME),
                            topMetricValue.getLabel(LABEL_CLUSTER_ID)));
        } catch (Exception e) {
            log.error("OverviewFacade getOverviewClusterResources error.", e);
            return Collections.emptyList();
        }
    }

    /**
     * Same join as for clusters, with the tenant name added: tenant t1 in cluster c1 with id 100
     * is keyed "c1_100_t1" on both sides. Failures give an empty list.
     */
    public List<OverviewResources<Tenant>> getOverviewTenantResources(MetricQueryParams param) {
        try {
            List<Tenant> tenants = tenantService.listAllTenantWithAuth();
            return getOverviewResources(param, tenants, tenant -> tenantKey(tenant.getClusterName(),
                    tenant.getObClusterId().toString(), tenant.getName()),
                    topMetricValue -> tenantKey(
                            topMetricValue.getLabel(LABEL_CLUSTER_NAME),
                            topMetricValue.getLabel(LABEL_CLUSTER_ID),
                            topMetricValue.getLabel(LABEL_TENANT_NAME)));
        } catch (Exception e) {
            log.error("OverviewFacade getOverviewTenantResources error.", e);
            return Collections.emptyList();
        }
    }

    /**
     * toIdx builds a target's key and getIdx builds a metric value's key; they must produce equal
     * strings for the same resource. Collectors.toMap throws IllegalStateException when two
     * targets share a key, and both callers catch it and return an empty list. groupingBy yields a
     * HashMap, so the order of metrics in the result is not fixed.
     */
    private <T> List<OverviewResources<T>> getOverviewResources(MetricQueryParams param, List<T> typeList,
            Function<T, String> toIdx, Function<TopMetricValue, String> getIdx) {
        // get top metrics
        List<TopMetricValue> topMetricValues = metricService.queryRealtimeTopMetrics(param);

        // group top metrics by metric
        Map<String, List<TopMetricValue>> groupTopMetrics = topMetricValues.stream()
                .collect(Collectors.groupingBy(TopMetricValue::getMetric));

        // map each target's key to the target itself
        Map<String, T> idxToTypeMap = typeList.stream()
                .collect(Collectors.toMap(toIdx, type -> type));

        // build one result per metric, keeping only resources that match a known target
        return groupTopMetrics.entrySet().stream().map(entry -> {
            // Builds one entry per metric name. Metrics whose values match no known target end up
            // with an empty list and are dropped by the filter after this map.
            OverviewResources<T> resources = new OverviewResources<>();
            String metricName = entry.getKey();
            resources.setMetric(metricName);
            // The unit is looked up once per metric name, not per value.
            resources.setUnit(metricMetaMapContainer.getMetricUnit(metricName));
            List<TopMetricValue> values = entry.getValue();
            // Values keep the order the metric query returned them in. A value whose key matches
            // no target, for example a tenant outside the caller's authorized list, gets a null
            // target and is filtered out just below.
            List<OverviewResources.Resource<T>> resourceList = values.stream().map(topMetricValue -> {
                String idx = getIdx.apply(topMetricValue);
                T resourceType = idxToTypeMap.get(idx);
                Double data = topMetricValue.getData();
                return new OverviewResources.Resource<>(resourceType, data);
            }).filter(resource -> resource.getResourceType() != null)
                    .collect(Collectors.toList());
            resources.setTopResources(resourceList);
            return resources;
        })
                .filter(resource -> CollectionUtils.isNotEmpty(resource.getTopResources()))
                .collect(Collectors.toList());
    }

    /**
     * String.format writes a null argument as "null", so a missing label yields a key such as
     * "null_100" that matches no target.
     */
    private String clusterKey(String obClusterName, String obClusterId) {
        return String.format("%s_%s", obClusterName, obClusterId);
    }

    private String tenantKey(String obClusterName, String obClusterId, String tenantName) {
        return String.format("%s_%s_%s", obClusterName, obClusterId, tenantName);
    }
}
