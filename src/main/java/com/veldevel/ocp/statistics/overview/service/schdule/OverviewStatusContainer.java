/*
 * Keeps a periodically refreshed snapshot of clusters, tenants, hosts, proxy clusters, tasks,
 * alarms, backup tasks, performance and cluster statistics, and turns it into per-status counts on
 * request. The scheduled sync methods run on the overviewContainerExecutor pool, fetch fresh data
 * from OverviewFacade and replace a volatile field wholesale, so readers see either the old value
 * or the new one. The getters never call the facade; they read the current snapshot, narrow it by
 * the user's accessible resources or by time, and count it through parseOverviewStatus. Until the
 * first sync finishes, the getters work on the empty initial values.
 */
package com.veldevel.ocp.statistics.overview.service.schdule;

import com.veldevel.ocp.alarm.IOcpAlarmSearchService;
import com.veldevel.ocp.alarm.model.EventSearchCondition;
import com.veldevel.ocp.alarm.model.OcpAlarm;
import com.veldevel.ocp.alarm.model.OcpAlarmStatus;
import com.veldevel.ocp.backup.model.dto.response.DataBackupHistoryWrapperTask;
import com.veldevel.ocp.backup.model.task.DataBackupHistoryTask;
import com.veldevel.ocp.core.constant.compute.HostStatus;
import com.veldevel.ocp.core.constant.iam.ResourceType;
import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.core.constant.obproxy.ObproxyClusterStatus;
import com.veldevel.ocp.core.metadb.repo.task.model.TaskInstanceOverview;
import com.veldevel.ocp.core.model.host.HostOverview;
import com.veldevel.ocp.core.model.obproxy.ObproxyCluster;
import com.veldevel.ocp.core.security.model.AuthenticatedUser;
import com.veldevel.ocp.core.security.util.ResourceFilterHelper;
import com.veldevel.ocp.core.security.util.SecurityUtils;
import com.veldevel.ocp.core.task.engine.constants.TaskState;
import com.veldevel.ocp.obops.cluster.model.Cluster;
import com.veldevel.ocp.obops.resource.model.OverviewClusterStatistic;
import com.veldevel.ocp.obops.tenant.model.Tenant;
import com.veldevel.ocp.service.iam.user.UserService;
import com.veldevel.ocp.statistics.overview.model.AlarmStatusStatistics;
import com.veldevel.ocp.statistics.overview.model.PerfStatusStatistics;
import com.veldevel.ocp.statistics.overview.model.StatusStatistics;
import com.veldevel.ocp.statistics.overview.service.OverviewFacade;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class OverviewStatusContainer {

    @Autowired
    private OverviewFacade overviewFacade;

    @Autowired
    private IOcpAlarmSearchService iOcpAlarmSearchService;

    @Autowired
    private UserService userService;

    @Autowired
    private ResourceFilterHelper resourceFilterHelper;

    /**
     * Each snapshot field is only replaced, never modified in place, and volatile makes the new
     * reference visible to request threads as soon as a sync assigns it.
     */
    private volatile List<Cluster> overviewClusters = new ArrayList<>();

    private volatile List<Tenant> overviewTenants = new ArrayList<>();

    private volatile List<HostOverview> overviewHosts = new ArrayList<>();

    private volatile List<ObproxyCluster> overviewObProxies = new ArrayList<>();

    private volatile List<TaskInstanceOverview> overviewTasks = new ArrayList<>();

    private volatile List<OcpAlarm> overviewAlarms = new ArrayList<>();

    private volatile List<DataBackupHistoryWrapperTask> overviewBackupTasks = new ArrayList<>();

    private volatile PerfStatusStatistics overviewPerformances = new PerfStatusStatistics();

    /**
     * The generated getter exposes this value as is, with no filtering by the user's accessible
     * resources.
     */
    @Getter
    private volatile OverviewClusterStatistic overviewClusterStatistic = new OverviewClusterStatistic();

    /**
     * This username is authenticated before the backup sync and the performance sync.
     */
    private static final String ADMIN_USERNAME = "admin";

    @Scheduled(fixedDelayString = "${ocp.overview.cluster.statistic.refresh.interval:300000}", initialDelay = 60000)
    @Async("overviewContainerExecutor")
    public void syncOverviewClusterStatistic() {
        overviewClusterStatistic = overviewFacade.getOverviewClusterStatistic();
    }

    /**
     * By default the status snapshots refresh every 10 seconds, starting 5 seconds after startup.
     */
    @Scheduled(fixedDelayString = "${ocp.overview.cluster.status.refresh.interval:10000}", initialDelay = 5000)
    @Async("overviewContainerExecutor")
    public void syncOverviewClusters() {
        overviewClusters = overviewFacade.getOverviewClusters();
    }

    @Scheduled(fixedDelayString = "${ocp.overview.tenant.status.refresh.interval:10000}", initialDelay = 5000)
    @Async("overviewContainerExecutor")
    public void syncOverviewTenants() {
        overviewTenants = overviewFacade.getOverviewTenants();
    }

    @Scheduled(fixedDelayString = "${ocp.overview.host.status.refresh.interval:10000}", initialDelay = 5000)
    @Async("overviewContainerExecutor")
    public void syncOverviewHosts() {
        overviewHosts = overviewFacade.getOverviewHosts();
    }

    @Scheduled(fixedDelayString = "${ocp.overview.obproxy.status.refresh.interval:10000}", initialDelay = 5000)
    @Async("overviewContainerExecutor")
    public void syncOverviewObProxies() {
        overviewObProxies = overviewFacade.getOverviewObProxies();
    }

    @Scheduled(fixedDelayString = "${ocp.overview.task.status.refresh.interval:10000}", initialDelay = 5000)
    @Async("overviewContainerExecutor")
    public void syncOverviewTasks() {
        overviewTasks = overviewFacade.getOverviewTasks();
    }

    @Scheduled(fixedDelayString = "${ocp.overview.alarm.status.refresh.interval:10000}", initialDelay = 5000)
    @Async("overviewContainerExecutor")
    public void syncOverviewAlarms() {
        overviewAlarms = overviewFacade.getOverviewAlarms();
    }

    /**
     * Backup history refreshes every 5 minutes by default, but its first run starts after only 5
     * seconds.
     */
    @Scheduled(fixedDelayString = "${ocp.overview.backup.status.refresh.interval:300000}", initialDelay = 5000)
    @Async("overviewContainerExecutor")
    public void syncOverviewBackupTasks() {
        // Admin authentication is set on the worker thread first, so the facade call runs as that
        // user.
        forceSetAuthentication(ADMIN_USERNAME);
        overviewBackupTasks = overviewFacade.getOverviewBackupTasks();
    }

    @Scheduled(fixedDelayString = "${ocp.overview.performance.status.refresh.interval:300000}", initialDelay = 60000)
    @Async("overviewContainerExecutor")
    public void syncOverviewPerformances() {
        forceSetAuthentication(ADMIN_USERNAME);
        overviewPerformances = overviewFacade.getOverviewPerformances();
    }

    /**
     * Looks up the user and builds a token that holds the user as principal, together with its
     * password and authorities. It then installs that token through SecurityUtils for the current
     * thread.
     */
    private void forceSetAuthentication(String username) {
        AuthenticatedUser user = userService.findAuthenticatedUser(username);
        UsernamePasswordAuthenticationToken authentication = new UsernamePasswordAuthenticationToken(user,
            user.getPassword(), user.getAuthorities());
        SecurityUtils.setAuthentication(authentication);
    }

    public List<StatusStatistics> getOverviewClusters() {
        // Keeps only the clusters whose id the current user can access, then counts them by
        // ObClusterStatus value.
        List<Cluster> clusters =
            resourceFilterHelper.getAccessibleResources(ResourceType.CLUSTER, overviewClusters, Cluster::getId);
        return parseOverviewStatus(clusters, Cluster::getStatus, ObClusterStatus::getValue);
    }

    public List<StatusStatistics> getOverviewTenants() {
        List<Tenant> tenants =
            resourceFilterHelper.getAccessibleResources(ResourceType.TENANT, overviewTenants, Tenant::getId);
        return parseOverviewStatus(tenants, Tenant::getStatus, TenantStatus::getValue);
    }

    public List<StatusStatistics> getOverviewHosts() {
        List<HostOverview> hosts =
            resourceFilterHelper.getAccessibleResources(ResourceType.HOST, overviewHosts, HostOverview::getId);
        return parseOverviewStatus(hosts, HostOverview::getStatus, HostStatus::getValue);
    }

    public List<StatusStatistics> getOverviewObProxies() {
        List<ObproxyCluster> obproxyClusters = resourceFilterHelper.getAccessibleResources(ResourceType.OBPROXY,
            overviewObProxies, ObproxyCluster::getId);
        // Proxy clusters are counted by their cluster status value.
        return parseOverviewStatus(obproxyClusters, ObproxyCluster::getClusterStatus, ObproxyClusterStatus::getValue);
    }

    public List<StatusStatistics> getOverviewTasks() {
        // Tasks are checked as TASK resources by instance id and counted by TaskState value.
        List<TaskInstanceOverview> taskInstanceOverviews =
            resourceFilterHelper.getAccessibleResources(ResourceType.TASK, overviewTasks, TaskInstanceOverview::getId);
        return parseOverviewStatus(taskInstanceOverviews, TaskInstanceOverview::getState, TaskState::getValue);
    }

    public AlarmStatusStatistics getOverviewAlarms() {
        // Counts only the alarms that the search service matches for a window covering the last 7
        // days and ending now. This narrows by time, not by the user's accessible resources.
        OffsetDateTime endTime = OffsetDateTime.now();
        OffsetDateTime startTime = endTime.minusDays(7);
        EventSearchCondition condition =
            EventSearchCondition.builder().activeAtStart(startTime).activeAtEnd(endTime).build();
        List<OcpAlarm> ocpAlarms = iOcpAlarmSearchService.filterByCondition(overviewAlarms, condition);
        List<StatusStatistics> alarmStatus = parseOverviewStatus(ocpAlarms, OcpAlarm::getStatus, OcpAlarmStatus::getValue);
        // The identity function makes each alarm its own status, so levels are grouped by the
        // level's toString. For example, two alarms at one level and one at another give two
        // entries, with counts 2 and 1.
        List<StatusStatistics> alarmLevels =
            parseOverviewStatus(ocpAlarms, alarm -> alarm, alarm -> alarm.getLevel().toString());
        return AlarmStatusStatistics.builder().alarmStatus(alarmStatus).alarmLevels(alarmLevels).build();
    }

    public List<StatusStatistics> getOverviewBackupTasks() {
        // Access to backup tasks is checked through their cluster id against CLUSTER resources.
        List<DataBackupHistoryWrapperTask> backupTasks = resourceFilterHelper.getAccessibleResources(
            ResourceType.CLUSTER, overviewBackupTasks, DataBackupHistoryTask::getClusterId);
        // Each wrapper serves as its own status and is counted by the status string read through
        // DataBackupHistoryTask::getStatus.
        return parseOverviewStatus(backupTasks, backupTask -> backupTask, DataBackupHistoryTask::getStatus);
    }

    public PerfStatusStatistics getOverviewPerformances() {
        // Returned with no access filtering, as cached by the last performance sync.
        return overviewPerformances;
    }

    // count the resources in resList by their status value
    private <T, M> List<StatusStatistics> parseOverviewStatus(
        List<T> resList, Function<T, M> getStatus, Function<M, String> getValue) {
        // getStatus maps each resource to its status object, and getValue turns that status into
        // the grouping key. For example, statuses A, A and B give A→2 and B→1. The result order is
        // not tied to input order, and an empty list gives an empty result.
        Map<String, Long> countingMap = resList.stream()
            .map(getStatus)
            .collect(Collectors.groupingBy(getValue, Collectors.counting()));
        return countingMap.entrySet().stream()
            .map(entry -> new StatusStatistics(entry.getKey(), entry.getValue()))
            .collect(Collectors.toList());
    }
}
