/*
 * Serves the overview endpoints. Status and resource-statistic requests resolve the requested
 * module names and start one async task per supported module on overviewStatsExecutor. Each task
 * is passed through AuthDecorator and sets one field of a shared result object. The method then
 * waits up to five seconds per task and returns whatever has been filled. Resource-ranking
 * requests build a ten-minute metric query, validate it and hand it to OverviewFacade, while
 * status data comes from OverviewStatusContainer.
 */
package com.veldevel.ocp.statistics.overview.service;

import com.veldevel.ocp.core.thread.decorator.AuthDecorator;
import com.veldevel.ocp.monitor.param.MetricQueryParams;
import com.veldevel.ocp.monitor.param.MetricQueryStringParams;
import com.veldevel.ocp.obops.cluster.model.Cluster;
import com.veldevel.ocp.obops.tenant.model.Tenant;
import com.veldevel.ocp.statistics.overview.OverviewService;
import com.veldevel.ocp.statistics.overview.enums.OverviewStatisticModule;
import com.veldevel.ocp.statistics.overview.model.OverviewResourceStatistic;
import com.veldevel.ocp.statistics.overview.model.OverviewResources;
import com.veldevel.ocp.statistics.overview.model.OverviewStatus;
import com.veldevel.ocp.statistics.overview.service.schdule.OverviewStatusContainer;

import java.time.OffsetDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class OverviewServiceImpl implements OverviewService {
    @Autowired
    private OverviewFacade overviewFacade;

    @Autowired
    private OverviewStatusContainer overviewStatusContainer;

    /**
     * Sixty seconds, used as both the query interval and the minimum step.
     */
    private static final Long MINUTE_SECOND = 60L;

    /**
     * Pool that runs every per-module task of both async methods.
     */
    @Autowired
    @Qualifier("overviewStatsExecutor")
    private ThreadPoolTaskExecutor overviewStatsExecutor;

    /**
     * Each module's task writes a different field of result, so modules that time out or fail just
     * leave their field unset while the others are still returned.
     */
    @Override
    public OverviewStatus getOverviewStatus(List<String> modules) {
        // get the match items of OverviewStatisticModule list by input param
        List<OverviewStatisticModule> moduleList = getOverviewStatisticModules(modules);

        OverviewStatus result = new OverviewStatus();
        // Keyed by module name: if a module appears twice in the input, the second future replaces
        // the first in the map and only the second is awaited, though both run.
        Map<String, CompletableFuture<Void>> futureMap = new HashMap<>();
        for (OverviewStatisticModule module : moduleList) {
            switch (module) {
                case CLUSTER:
                    // The lambda runs on an executor thread, so it is passed through
                    // AuthDecorator.decorate before being submitted. The same pattern repeats for
                    // every case below.
                    futureMap.put(module.getModuleName(), CompletableFuture.runAsync(
                            new AuthDecorator().decorate(() -> result
                                    .setClusterStatus(overviewStatusContainer.getOverviewClusters())),
                            overviewStatsExecutor));
                    break;
                case TENANT:
                    futureMap.put(module.getModuleName(), CompletableFuture.runAsync(
                            new AuthDecorator().decorate(() -> result
                                    .setTenantStatus(overviewStatusContainer.getOverviewTenants())),
                            overviewStatsExecutor));
                    break;
                case OBPROXY:
                    futureMap.put(module.getModuleName(), CompletableFuture.runAsync(
                            new AuthDecorator().decorate(() -> result
                                    .setObproxyStatus(overviewStatusContainer.getOverviewObProxies())),
                            overviewStatsExecutor));
                    break;
                case HOST:
                    futureMap.put(module.getModuleName(), CompletableFuture.runAsync(
                            new AuthDecorator().decorate(() -> result
                                    .setHostStatus(overviewStatusContainer.getOverviewHosts())),
                            overviewStatsExecutor));
                    break;
                case ALARM:
                    futureMap.put(module.getModuleName(), CompletableFuture.runAsync(
                            new AuthDecorator().decorate(() -> result
                                    .setAlarmStatus(overviewStatusContainer.getOverviewAlarms())),
                            overviewStatsExecutor));
                    break;
                case TASK:
                    futureMap.put(module.getModuleName(), CompletableFuture.runAsync(
                            new AuthDecorator().decorate(() -> result
                                    .setTaskStatus(overviewStatusContainer.getOverviewTasks())),
                            overviewStatsExecutor));
                    break;
                case BACKUP:
                    futureMap.put(module.getModuleName(), CompletableFuture.runAsync(
                            new AuthDecorator().decorate(() -> result
                                    .setBackupStatus(overviewStatusContainer.getOverviewBackupTasks())),
                            overviewStatsExecutor));
                    break;
                case PERFORMANCE:
                    futureMap.put(module.getModuleName(), CompletableFuture.runAsync(
                            new AuthDecorator().decorate(() -> result
                                    .setPerfStatus(overviewStatusContainer.getOverviewPerformances())),
                            overviewStatsExecutor));
                    break;
                // Modules with no case here start no task, and their field in result stays unset.
                default:
                    // other modules are not collected here
                    break;
            }
        }

        // The five-second limit applies to each get in turn, so the total wait can reach five
        // seconds times the number of modules. A task that times out is not cancelled and may
        // still set its field on the returned object afterwards.
        for (Map.Entry<String, CompletableFuture<Void>> entry : futureMap.entrySet()) {
            try {
                // TimeoutException, ExecutionException and InterruptedException all land in the
                // catch below, so one module's failure never stops the others from being awaited.
                entry.getValue().get(5, TimeUnit.SECONDS);
            } catch (Exception e) {
                // catch error to log by module
                log.error("getOverviewStatus get CompletableFuture error, module = {}, e = {}", entry.getKey(), e);
            }
        }
        return result;
    }

    /**
     * @param modules module list param
     * @return match items of OverviewStatisticModule list
     * @throws IllegalArgumentException if no items matched
     */
    private static List<OverviewStatisticModule> getOverviewStatisticModules(List<String> modules) {
        List<OverviewStatisticModule> moduleList;
        // A null or empty list means all modules.
        if (CollectionUtils.isEmpty(modules)) {
            moduleList = Arrays.stream(OverviewStatisticModule.values()).collect(Collectors.toList());
        } else {
            // fromValue yields null for unknown names, and those are dropped. For example, three
            // names with one unknown give two modules and a warning.
            moduleList = modules.stream()
                    .map(OverviewStatisticModule::fromValue)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            // Only a count check, so a duplicate name passes without a warning and is kept twice.
            if (moduleList.size() != modules.size()) {
                // some module is wrong type
                log.warn("Contains some wrong type of modules, modules = {}", modules);
            }
        }
        if (CollectionUtils.isEmpty(moduleList)) {
            throw new IllegalArgumentException("No valid modules, modules = " + modules);
        }
        return moduleList;
    }

    @Override
    public List<OverviewResources<Cluster>> getOverviewClusterResources(String metrics, String groupBy,
            String labels, int limit) {
        // Note the argument order: limit comes second in buildMetricQueryParams, not last as in
        // this method's signature.
        MetricQueryParams param = buildMetricQueryParams(metrics, limit, groupBy, labels);
        // will throw exception when params are wrong
        MetricQueryParams.validate(param);
        // Validation errors propagate to the caller, but the facade turns any failure during the
        // query itself into an empty list.
        return overviewFacade.getOverviewClusterResources(param);
    }

    @Override
    public List<OverviewResources<Tenant>> getOverviewTenantResources(String metrics, String groupBy, String labels,
            int limit) {
        MetricQueryParams param = buildMetricQueryParams(metrics, limit, groupBy, labels);
        // will throw exception when params are wrong
        MetricQueryParams.validate(param);
        return overviewFacade.getOverviewTenantResources(param);
    }

    @Override
    public OverviewResourceStatistic getOverviewResourceStatistic(List<String> modules) {
        // get the match items of OverviewStatisticModule list by input param
        List<OverviewStatisticModule> moduleList = getOverviewStatisticModules(modules);
        // Only CLUSTER is collected, so a module list without it returns an empty statistic.
        OverviewResourceStatistic overviewResourceStatistic = new OverviewResourceStatistic();

        Map<String, CompletableFuture<Void>> futureMap = new HashMap<>();
        for (OverviewStatisticModule module : moduleList) {
            switch (module) {
                case CLUSTER:
                    futureMap.put(module.getModuleName(), CompletableFuture.runAsync(new AuthDecorator().decorate(() ->
                            overviewResourceStatistic.setOverviewClusterStatistic(overviewStatusContainer.getOverviewClusterStatistic())), overviewStatsExecutor));
                    break;
                default:
                    // other modules are not collected here
                    break;
            }
        }

        // Same per-module five-second wait as in getOverviewStatus. A timeout leaves the cluster
        // statistic unset.
        for (Map.Entry<String, CompletableFuture<Void>> entry : futureMap.entrySet()) {
            try {
                entry.getValue().get(5, TimeUnit.SECONDS);
            } catch (Exception e) {
                // catch error to log by module
                log.error("getOverviewResourceStatistic get CompletableFuture error, module = {}", entry.getKey(), e);
            }
        }
        return overviewResourceStatistic;
    }

    private MetricQueryParams buildMetricQueryParams(String metrics, int limit, String groupBy, String labels) {
        MetricQueryStringParams queryStringParams = MetricQueryStringParams.builder()
                .metricsStr(metrics)
                .groupByLabelsStr(groupBy)
                .labelsStr(labels)
                .build();

        // The window ends five seconds before now and starts 600 seconds earlier. For example, at
        // 12:10:05 it runs from 12:00:00 to 12:10:00, stepped by one minute.
        OffsetDateTime endTime = OffsetDateTime.now().minusSeconds(5);
        OffsetDateTime startTime = endTime.minusSeconds(600);

        // The time, interval, limit and async settings are set on the builder first. The returned
        // value is the one produced by fromQueryStringParams, which takes in the parsed metric,
        // group-by and label strings.
        return MetricQueryParams.builder()
                .startTime(startTime)
                .endTime(endTime)
                .interval(MINUTE_SECOND)
                .minStep(MINUTE_SECOND)
                .queryAsync(true)
                .limit(limit).build().fromQueryStringParams(queryStringParams);
    }
}
