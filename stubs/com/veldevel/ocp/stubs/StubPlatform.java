/*
 * Stand-in for the rest of the platform: serves its services from the data file of StubData.
 */
package com.veldevel.ocp.stubs;

import com.veldevel.ocp.alarm.IOcpAlarmSearchService;
import com.veldevel.ocp.alarm.model.EventSearchCondition;
import com.veldevel.ocp.alarm.model.OcpAlarm;
import com.veldevel.ocp.compute.host.HostService;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterOverviewEntity;
import com.veldevel.ocp.core.metadb.repo.ob.repository.ObClusterOverviewRepository;
import com.veldevel.ocp.core.metadb.repo.task.model.TaskInstanceOverview;
import com.veldevel.ocp.core.model.host.HostOverview;
import com.veldevel.ocp.core.model.obproxy.ObproxyCluster;
import com.veldevel.ocp.core.security.model.AuthenticatedUser;
import com.veldevel.ocp.diagnosis.DiagStatService;
import com.veldevel.ocp.diagnosis.model.ClusterStat;
import com.veldevel.ocp.monitor.MetricService;
import com.veldevel.ocp.monitor.model.TopMetricValue;
import com.veldevel.ocp.monitor.param.MetricQueryParams;
import com.veldevel.ocp.obops.cluster.ClusterService;
import com.veldevel.ocp.obops.cluster.model.Cluster;
import com.veldevel.ocp.obops.resource.ClusterResourceStatService;
import com.veldevel.ocp.obops.resource.model.OverviewClusterStatistic;
import com.veldevel.ocp.obops.tenant.TenantService;
import com.veldevel.ocp.obops.tenant.model.Tenant;
import com.veldevel.ocp.obproxyops.ObproxyService;
import com.veldevel.ocp.service.iam.user.UserService;
import com.veldevel.ocp.service.task.TaskService;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Component
public class StubPlatform implements ClusterService, TenantService, HostService, ObproxyService, TaskService,
        IOcpAlarmSearchService, MetricService, DiagStatService, ClusterResourceStatService,
        ObClusterOverviewRepository, UserService {
    @Autowired
    private StubData stubData;

    @Override
    public List<Cluster> listOverviewClusters() {
        return stubData.read().getClusters();
    }

    @Override
    public List<Tenant> listAllTenantWithAuth() {
        return stubData.read().getTenants();
    }

    @Override
    public List<HostOverview> findOverviewHosts() {
        return stubData.read().getHosts();
    }

    @Override
    public List<ObproxyCluster> listOverviewObproxy() {
        return stubData.read().getObproxies();
    }

    @Override
    public List<TaskInstanceOverview> listOverviewTasks() {
        return stubData.read().getTasks();
    }

    @Override
    public List<ClusterStat> getAllClusterStat(OffsetDateTime time) {
        return stubData.read().getClusterStats();
    }

    @Override
    public Page<OcpAlarm> searchActivedAlarms(EventSearchCondition condition, Pageable pageable) {
        List<OcpAlarm> alarms = filterByCondition(stubData.read().getAlarms(), condition);
        int from = (int) Math.min(pageable.getOffset(), alarms.size());
        int to = Math.min(from + pageable.getPageSize(), alarms.size());
        return new PageImpl<>(alarms.subList(from, to), pageable, alarms.size());
    }

    @Override
    public List<TopMetricValue> queryRealtimeTopMetrics(MetricQueryParams params) {
        List<TopMetricValue> samples = stubData.read().getMetricSamples();
        List<TopMetricValue> result = new ArrayList<>();
        for (String metric : params.getMetrics()) {
            // sum of the matching samples per value set of the group-by labels
            Map<Map<String, String>, Double> sums = new HashMap<>();
            samples.stream()
                    .filter(sample -> metric.equals(sample.getMetric()))
                    .filter(sample -> params.getLabels().entrySet().stream()
                            .allMatch(label -> label.getValue().equals(sample.getLabel(label.getKey()))))
                    .forEach(sample -> {
                        Map<String, String> group = new HashMap<>();
                        params.getGroupBy().forEach(label -> group.put(label, sample.getLabel(label)));
                        sums.merge(group, sample.getData(), Double::sum);
                    });
            sums.entrySet().stream()
                    .sorted(Map.Entry.<Map<String, String>, Double>comparingByValue().reversed())
                    .limit(params.getLimit())
                    .forEach(sum -> result.add(new TopMetricValue(metric, sum.getKey(), sum.getValue())));
        }
        return result;
    }

    @Override
    public OverviewClusterStatistic getOverviewClusterStatistic() {
        List<OverviewClusterStatistic> figures = stubData.read().getClusterResources();
        OverviewClusterStatistic total = new OverviewClusterStatistic();
        total.setClusterCount(figures.size());
        for (OverviewClusterStatistic figure : figures) {
            total.setTotalCpu(total.getTotalCpu() + figure.getTotalCpu());
            total.setAssignedCpu(total.getAssignedCpu() + figure.getAssignedCpu());
            total.setTotalMemory(total.getTotalMemory() + figure.getTotalMemory());
            total.setAssignedMemory(total.getAssignedMemory() + figure.getAssignedMemory());
        }
        return total;
    }

    @Override
    public List<ObClusterOverviewEntity> findAllById(Iterable<Long> ids) {
        Set<Long> wanted = new HashSet<>();
        ids.forEach(wanted::add);
        return stubData.read().getClusterTypes().stream()
                .filter(cluster -> wanted.contains(cluster.getId()))
                .collect(Collectors.toList());
    }

    @Override
    public AuthenticatedUser findAuthenticatedUser(String username) {
        return stubData.read().getUsers().stream()
                .filter(user -> user.getUsername().equals(username))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No user named " + username));
    }
}
