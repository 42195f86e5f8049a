/*
 * Plain unit tests, with no Spring context, for the rules the overview relies on. They cover
 * parsing and validating metric query strings, filtering resources by the signed-in user, handing
 * a security context to a pool thread without leaking it, and the alarm time window. Sign-in goes
 * through SecurityUtils on the test thread.
 */
package com.veldevel.ocp.statistics.overview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.veldevel.ocp.alarm.IOcpAlarmSearchService;
import com.veldevel.ocp.alarm.model.EventSearchCondition;
import com.veldevel.ocp.alarm.model.OcpAlarm;
import com.veldevel.ocp.core.constant.iam.ResourceType;
import com.veldevel.ocp.core.security.model.AuthenticatedUser;
import com.veldevel.ocp.core.security.util.ResourceFilterHelper;
import com.veldevel.ocp.core.security.util.SecurityUtils;
import com.veldevel.ocp.core.thread.decorator.AuthDecorator;
import com.veldevel.ocp.monitor.param.MetricQueryParams;
import com.veldevel.ocp.monitor.param.MetricQueryStringParams;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

class OverviewRulesTest {
    /**
     * Fixed once for the class, so every time in a test is measured from the same instant; the
     * params helper also uses it as the end time.
     */
    private static final OffsetDateTime NOW = OffsetDateTime.now();

    /**
     * The sign-in is thread-local and the test thread is reused, so clearing it after each test
     * stops one test's user from reaching the next.
     */
    @AfterEach
    void signOut() {
        SecurityContextHolder.clearContext();
    }

    /**
     * The end time is always NOW and the group-by always "a, b". Parsing happens inside this call,
     * so a malformed label filter throws here rather than in validate.
     */
    private static MetricQueryParams params(String metrics, String labels, OffsetDateTime start, int limit) {
        return MetricQueryParams.builder().startTime(start).endTime(NOW).limit(limit).build()
                .fromQueryStringParams(MetricQueryStringParams.builder()
                        .metricsStr(metrics).groupByLabelsStr("a, b").labelsStr(labels).build());
    }

    @Test
    void metricQueryParamsParsingAndValidation() {
        MetricQueryParams params = params("cpu, mem,", "svr_ip:1.2.3.4:2881, tenant_name: t1", NOW, 1);
        assertEquals(List.of("cpu", "mem"), params.getMetrics());
        assertEquals(List.of("a", "b"), params.getGroupBy());
        assertEquals(Map.of("svr_ip", "1.2.3.4:2881", "tenant_name", "t1"), params.getLabels());
        MetricQueryParams.validate(params);

        // "svr_ip" has no colon, so indexOf returns -1, which is below 1, and parsing throws.
        assertThrows(IllegalArgumentException.class, () -> params("cpu", "svr_ip", NOW, 1));
        // Each case breaks exactly one check. A null metrics string parses to an empty list, the
        // start time is null, the start is one second after the end, and the limit is 0.
        for (MetricQueryParams wrong : List.of(params(null, null, NOW, 1), params("cpu", null, null, 1),
                params("cpu", null, NOW.plusSeconds(1), 1), params("cpu", null, NOW, 0))) {
            assertThrows(IllegalArgumentException.class, () -> MetricQueryParams.validate(wrong));
        }
    }

    private static Authentication signIn(boolean admin, Map<ResourceType, Set<Long>> resources) {
        AuthenticatedUser user = new AuthenticatedUser();
        user.setAdmin(admin);
        user.setResources(resources);
        Authentication authentication = new UsernamePasswordAuthenticationToken(user, null, List.of());
        SecurityUtils.setAuthentication(authentication);
        return authentication;
    }

    @Test
    void resourceFilterFollowsTheSignedInUser() {
        ResourceFilterHelper helper = new ResourceFilterHelper();
        List<Long> ids = List.of(1L, 2L);
        // Nobody is signed in yet, so even the two listed ids yield an empty list.
        assertEquals(List.of(), helper.getAccessibleResources(ResourceType.CLUSTER, ids, Function.identity()));
        signIn(true, Map.of());
        assertEquals(ids, helper.getAccessibleResources(ResourceType.CLUSTER, ids, Function.identity()));
        // The grant for TENANT 1 does not extend to CLUSTER 1, so only cluster 2 passes.
        signIn(false, Map.of(ResourceType.CLUSTER, Set.of(2L), ResourceType.TENANT, Set.of(1L)));
        assertEquals(List.of(2L), helper.getAccessibleResources(ResourceType.CLUSTER, ids, Function.identity()));
    }

    @Test
    void securityContextIsHandedOnAndLeftClean() throws Exception {
        // Taken before sign-in, this is the empty context the holder creates for the test thread.
        SecurityContext shared = SecurityContextHolder.getContext();
        Authentication authentication = signIn(true, Map.of());
        // a context object that another thread may hold stays unchanged
        assertNull(shared.getAuthentication());

        AtomicReference<Authentication> seen = new AtomicReference<>();
        ExecutorService pool = Executors.newSingleThreadExecutor();
        try {
            // The decorated runnable carries the test thread's context from the moment decorate is
            // called.
            pool.submit(new AuthDecorator().decorate(
                    () -> seen.set(SecurityContextHolder.getContext().getAuthentication()))).get();
            assertSame(authentication, seen.get());
            // The single-thread pool reuses the same thread. Seeing null here shows that the
            // decorated run restored that thread's own context afterwards.
            pool.submit(() -> seen.set(SecurityContextHolder.getContext().getAuthentication())).get();
            assertNull(seen.get());
        } finally {
            pool.shutdown();
        }
    }

    /**
     * Times are given as days before NOW, so a negative count lies in the future, and a null
     * resolved count leaves the alarm still active.
     */
    private static OcpAlarm alarm(int activeDaysAgo, Integer resolvedDaysAgo) {
        OcpAlarm alarm = new OcpAlarm();
        alarm.setActiveAt(NOW.minusDays(activeDaysAgo));
        alarm.setResolvedAt(resolvedDaysAgo == null ? null : NOW.minusDays(resolvedDaysAgo));
        return alarm;
    }

    @Test
    void alarmsActiveWithinTheWindow() {
        // Only the default filter is under test, so the abstract search is stubbed to return null.
        IOcpAlarmSearchService search = (condition, pageable) -> null;
        OcpAlarm stillActive = alarm(30, null);
        OcpAlarm resolvedInside = alarm(10, 5);
        OcpAlarm resolvedBefore = alarm(10, 8);
        OcpAlarm activeAfter = alarm(-1, null);
        List<OcpAlarm> alarms = List.of(stillActive, resolvedInside, resolvedBefore, activeAfter);
        // The window runs from 7 days ago to NOW. The alarm resolved 5 days ago is kept because
        // that is not before the start. The one resolved 8 days ago is dropped. The one active
        // from tomorrow is after the end and is dropped too.
        assertEquals(List.of(stillActive, resolvedInside), search.filterByCondition(alarms,
                EventSearchCondition.builder().activeAtStart(NOW.minusDays(7)).activeAtEnd(NOW).build()));
        // With neither bound set, every alarm is kept in its original order.
        assertEquals(alarms, search.filterByCondition(alarms, EventSearchCondition.builder().build()));
    }
}
