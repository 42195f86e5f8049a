/*
 * Spring Boot tests that drive OverviewService and the status container against data read from a
 * temporary copy of /test-data.json, whose path is passed in stubs.data-file. Most status tests
 * first run every container sync, sign a user in on the test thread, then poll on that same
 * thread, because the syncs run asynchronously while the user lives in a thread-local context. The
 * other tests check top-N metric queries, the resource statistic, rereading a changed data file,
 * executor sizing, and whether the container executor passes on the submitter's sign-in.
 */
package com.veldevel.ocp.statistics.overview;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;
import com.veldevel.ocp.core.security.model.AuthenticatedUser;
import com.veldevel.ocp.core.security.util.SecurityUtils;
import com.veldevel.ocp.obops.cluster.model.Cluster;
import com.veldevel.ocp.obops.resource.model.OverviewClusterStatistic;
import com.veldevel.ocp.obops.tenant.model.Tenant;
import com.veldevel.ocp.service.iam.user.UserService;
import com.veldevel.ocp.statistics.overview.model.OverviewResources;
import com.veldevel.ocp.statistics.overview.model.OverviewStatus;
import com.veldevel.ocp.statistics.overview.model.StatusStatistics;
import com.veldevel.ocp.statistics.overview.service.schdule.OverviewStatusContainer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.task.TaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Lowers the stats executor's maximum pool size to 6, which propertiesSizeTheExecutors checks.
 */
@SpringBootTest(properties = "ocp.statistics.overview.stats.max-pool-size=6")
class OverviewServiceTest {
    /**
     * Static because the property source method must be static; one file serves the whole context.
     */
    private static Path dataFile;

    @Autowired
    private OverviewService overviewService;

    @Autowired
    private OverviewStatusContainer container;

    @Autowired
    private UserService userService;

    @DynamicPropertySource
    static void dataFile(DynamicPropertyRegistry registry) throws IOException {
        // Copied to a temporary file so the reload test can rewrite the data without touching the
        // classpath resource.
        dataFile = Files.createTempFile("overview-test", ".json");
        Files.copy(OverviewServiceTest.class.getResourceAsStream("/test-data.json"), dataFile,
                StandardCopyOption.REPLACE_EXISTING);
        // The path is supplied lazily and read when the property is resolved.
        registry.add("stubs.data-file", dataFile::toString);
    }

    @AfterEach
    void signOut() {
        // Stops one test's thread-local sign-in from reaching the next test on the same thread.
        SecurityContextHolder.clearContext();
    }

    /**
     * Loads the named user and makes it the principal of the test thread, with its password and
     * authorities, the same way the console example does.
     */
    private void signIn(String username) {
        AuthenticatedUser user = userService.findAuthenticatedUser(username);
        SecurityUtils.setAuthentication(
                new UsernamePasswordAuthenticationToken(user, user.getPassword(), user.getAuthorities()));
    }

    /**
     * Maps each status to its count; a status listed twice would make toMap throw
     * IllegalStateException.
     */
    private static Map<String, Long> counts(List<StatusStatistics> statistics) {
        return statistics.stream().collect(Collectors.toMap(StatusStatistics::getStatus, StatusStatistics::getCount));
    }

    /**
     * Runs each container sync once, so every status module has data before polling starts.
     */
    private void syncAll() {
        container.syncOverviewClusters();
        container.syncOverviewTenants();
        container.syncOverviewHosts();
        container.syncOverviewObProxies();
        container.syncOverviewTasks();
        container.syncOverviewAlarms();
        container.syncOverviewBackupTasks();
        container.syncOverviewPerformances();
        container.syncOverviewClusterStatistic();
    }

    @Test
    void overviewStatusCountsOnlyWhatTheUserMaySee() {
        syncAll();
        signIn("bob");
        // Awaitility polls on its own thread by default, where nobody is signed in; polling in the
        // same thread keeps bob's sign-in visible. The syncs finish asynchronously, so the
        // assertions are retried for up to 10 seconds.
        await().pollInSameThread().atMost(Duration.ofSeconds(10)).untilAsserted(() -> {
            OverviewStatus status = overviewService.getOverviewStatus(null);
            // Bob is expected to see exactly one resource of each kind, each counted under its
            // status name.
            assertEquals(Map.of("RUNNING", 1L), counts(status.getClusterStatus()));
            assertEquals(Map.of("NORMAL", 1L), counts(status.getTenantStatus()));
            assertEquals(Map.of("ONLINE", 1L), counts(status.getHostStatus()));
            assertEquals(Map.of("RUNNING", 1L), counts(status.getObproxyStatus()));
            assertEquals(Map.of("RUNNING", 1L), counts(status.getTaskStatus()));
            // of cluster 1's two backups, one started before the last 7 days
            assertEquals(Map.of("SUCCESSFUL", 1L), counts(status.getBackupStatus()));
            // the alarm resolved 10 days ago is out of the 7 day window
            assertEquals(Map.of("ACTIVE", 1L, "INACTIVE", 1L), counts(status.getAlarmStatus().getAlarmStatus()));
            assertEquals(Map.of("1", 1L, "2", 1L), counts(status.getAlarmStatus().getAlarmLevels()));
            // cluster 3 has no type in the repository
            assertEquals(2, status.getPerfStatus().getClusterStats().size());
            // The first statistic is expected to be typed PRIMARY and the second to have no type.
            assertEquals(ObClusterType.PRIMARY, status.getPerfStatus().getClusterStats().get(0).getClusterType());
            assertNull(status.getPerfStatus().getClusterStats().get(1).getClusterType());
        });
    }

    @Test
    void moduleNames() {
        syncAll();
        signIn("admin");
        await().pollInSameThread().atMost(Duration.ofSeconds(10)).untilAsserted(() -> {
            // The unknown name bogus is ignored because cluster is known, and the admin sees both
            // of the clusters.
            OverviewStatus status = overviewService.getOverviewStatus(List.of("cluster", "bogus"));
            assertEquals(Map.of("RUNNING", 1L, "STOPPED", 1L), counts(status.getClusterStatus()));
            // Tenant was not requested, so its status list stays null.
            assertNull(status.getTenantStatus());
        });
        // A list made only of unknown names is refused, and the resource statistic refuses it the
        // same way.
        assertThrows(IllegalArgumentException.class, () -> overviewService.getOverviewStatus(List.of("bogus")));
        assertThrows(IllegalArgumentException.class,
                () -> overviewService.getOverviewResourceStatistic(List.of("bogus")));
    }

    @Test
    void topClusterResources() {
        // c9 has the highest value but is no listed cluster
        List<OverviewResources<Cluster>> resources = overviewService.getOverviewClusterResources("cpu",
                "ob_cluster_name,ob_cluster_id", null, 3);
        // Only one metric, cpu, was asked for, so there is one result, and its unit is a
        // percentage.
        assertEquals(1, resources.size());
        assertEquals("%", resources.get(0).getUnit());
        List<OverviewResources.Resource<Cluster>> top = resources.get(0).getTopResources();
        // Only two rows map to a listed cluster, so a limit of 3 yields two, highest first, even
        // with nobody signed in.
        assertEquals(List.of(1L, 2L), top.stream().map(r -> r.getResourceType().getId()).toList());
        assertEquals(List.of(55.0, 40.0), top.stream().map(OverviewResources.Resource::getData).toList());
        // An empty metrics string is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> overviewService.getOverviewClusterResources("", "ob_cluster_name", null, 3));
    }

    @Test
    void topTenantResources() {
        // The label filter keeps only rows whose ob_cluster_name is c1, and adding tenant_name to
        // the group-by lets each row map to a tenant.
        List<OverviewResources<Tenant>> resources = overviewService.getOverviewTenantResources("cpu",
                "ob_cluster_name,ob_cluster_id,tenant_name", "ob_cluster_name:c1", 5);
        List<OverviewResources.Resource<Tenant>> top = resources.get(0).getTopResources();
        assertEquals(List.of(11L, 12L), top.stream().map(r -> r.getResourceType().getId()).toList());
        assertEquals(List.of(50.0, 5.0), top.stream().map(OverviewResources.Resource::getData).toList());
    }

    @Test
    void resourceStatistic() {
        // Only the cluster statistic sync is needed for this read.
        container.syncOverviewClusterStatistic();
        // Polls on Awaitility's own thread with nobody signed in, so the statistic is expected
        // whoever asks.
        await().atMost(Duration.ofSeconds(10)).untilAsserted(() -> {
            OverviewClusterStatistic statistic = overviewService.getOverviewResourceStatistic(null)
                    .getOverviewClusterStatistic();
            assertNotNull(statistic);
            assertEquals(2, statistic.getClusterCount());
            assertEquals(48.0, statistic.getTotalCpu());
            // Assigned memory is counted in GB, so 136.0 means 136 GB.
            assertEquals(136.0, statistic.getAssignedMemory());
        });
    }

    @Test
    void nextSyncServesTheChangedDataFile() throws IOException {
        String data = Files.readString(dataFile);
        // Adds an online host 103 right after host 102's entry. The replace needs that exact text;
        // if the file were formatted differently, nothing would change and the count would stay as
        // before.
        Files.writeString(dataFile, data.replace("{\"id\": 102, \"status\": \"OFFLINE\"}",
                "{\"id\": 102, \"status\": \"OFFLINE\"}, {\"id\": 103, \"status\": \"ONLINE\"}"));
        // Only the host sync is run, and it is expected to read the rewritten file.
        container.syncOverviewHosts();
        signIn("admin");
        // Reads the container's host counts directly rather than through the service, as admin,
        // and expects two online hosts and one offline.
        await().pollInSameThread().atMost(Duration.ofSeconds(10)).untilAsserted(() -> assertEquals(
                Map.of("ONLINE", 2L, "OFFLINE", 1L), counts(container.getOverviewHosts())));
    }

    @Test
    void propertiesSizeTheExecutors(@Autowired @Qualifier("overviewStatsExecutor") ThreadPoolTaskExecutor stats) {
        assertEquals(6, stats.getMaxPoolSize());
        // The core size keeps 5; only the maximum was set by the class property.
        assertEquals(5, stats.getCorePoolSize());
    }

    @Test
    void containerTasksRunAsTheSubmitter(@Autowired @Qualifier("overviewContainerExecutor") TaskExecutor executor)
            throws Exception {
        // Bob is signed in on the test thread only; the pool thread has no sign-in of its own.
        signIn("bob");
        AtomicReference<Authentication> seen = new AtomicReference<>();
        // get waits for the task, so seen is set before it is read. Finding bob there shows that
        // the executor hands the submitter's context to the pool thread.
        CompletableFuture.runAsync(() -> seen.set(SecurityContextHolder.getContext().getAuthentication()), executor)
                .get();
        assertEquals("bob", seen.get().getName());
    }
}
