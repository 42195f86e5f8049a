/*
 * Stand-in for the rest of the platform: its metadata store and the managed clusters and hosts
 * are replaced by one JSON file, named by the setting stubs.data-file.
 */
package com.veldevel.ocp.stubs;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.veldevel.ocp.alarm.model.OcpAlarm;
import com.veldevel.ocp.backup.model.dto.response.DataBackupHistoryWrapperTask;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterOverviewEntity;
import com.veldevel.ocp.core.metadb.repo.task.model.TaskInstanceOverview;
import com.veldevel.ocp.core.model.host.HostOverview;
import com.veldevel.ocp.core.model.obproxy.ObproxyCluster;
import com.veldevel.ocp.core.security.model.AuthenticatedUser;
import com.veldevel.ocp.diagnosis.model.ClusterStat;
import com.veldevel.ocp.monitor.model.TopMetricValue;
import com.veldevel.ocp.obops.cluster.model.Cluster;
import com.veldevel.ocp.obops.resource.model.OverviewClusterStatistic;
import com.veldevel.ocp.obops.tenant.model.Tenant;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Reads the data file anew on each call, so an edit shows at the next refresh. A time in it is
 * ISO-8601, or "now" with an optional ISO-8601 duration added, e.g. "now-P2D" or "now-PT3H".
 */
@Component
public class StubData {
    @Value("${stubs.data-file}")
    private String dataFile;

    private final ObjectMapper mapper = JsonMapper.builder()
            .addModule(new SimpleModule().addDeserializer(OffsetDateTime.class, new TimeDeserializer()))
            .build();

    public Content read() {
        try {
            return mapper.readValue(new File(dataFile), Content.class);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read stubs.data-file " + dataFile, e);
        }
    }

    @Data
    public static class Content {
        private List<AuthenticatedUser> users = new ArrayList<>();
        private List<Cluster> clusters = new ArrayList<>();
        private List<Tenant> tenants = new ArrayList<>();
        private List<HostOverview> hosts = new ArrayList<>();
        private List<ObproxyCluster> obproxies = new ArrayList<>();
        private List<TaskInstanceOverview> tasks = new ArrayList<>();
        private List<OcpAlarm> alarms = new ArrayList<>();
        private List<DataBackupHistoryWrapperTask> backupTasks = new ArrayList<>();
        private List<ClusterStat> clusterStats = new ArrayList<>();
        private List<ObClusterOverviewEntity> clusterTypes = new ArrayList<>();
        // one entry per cluster, clusterCount left out
        private List<OverviewClusterStatistic> clusterResources = new ArrayList<>();
        private List<TopMetricValue> metricSamples = new ArrayList<>();
        private Map<String, String> metricUnits = new HashMap<>();
    }

    private static class TimeDeserializer extends JsonDeserializer<OffsetDateTime> {
        @Override
        public OffsetDateTime deserialize(JsonParser parser, DeserializationContext context) throws IOException {
            String text = parser.getText().trim();
            if (!text.startsWith("now")) {
                return OffsetDateTime.parse(text);
            }
            OffsetDateTime now = OffsetDateTime.now();
            return text.equals("now") ? now : now.plus(Duration.parse(text.substring(3)));
        }
    }
}
