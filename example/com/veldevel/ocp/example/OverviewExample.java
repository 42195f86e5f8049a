/*
 * Runs the overview module as a console program: it starts the Spring context, signs the
 * configured user in on the main thread, waits for the first scheduled syncs, then calls each
 * OverviewService job with settings read from the environment and prints every result as JSON.
 * Both the sign-in and the wait must come before the calls. The sign-in makes the calls run as
 * that user, and the wait lets the synced data arrive.
 */
package com.veldevel.ocp.example;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.veldevel.ocp.core.security.model.AuthenticatedUser;
import com.veldevel.ocp.core.security.util.SecurityUtils;
import com.veldevel.ocp.service.iam.user.UserService;
import com.veldevel.ocp.statistics.overview.OverviewApplication;
import com.veldevel.ocp.statistics.overview.OverviewService;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;

/**
 * Calls the four OverviewService jobs as the platform's web layer would, for the user named by
 * example.user, and prints each result as JSON. Settings: example.modules, example.metrics,
 * example.cluster-group-by, example.tenant-group-by, example.labels, example.limit.
 */
public class OverviewExample {
    public static void main(String[] args) throws Exception {
        ConfigurableApplicationContext context = SpringApplication.run(OverviewApplication.class, args);
        Environment env = context.getEnvironment();
        // Falls back to the user admin when example.user is unset.
        AuthenticatedUser user = context.getBean(UserService.class)
                .findAuthenticatedUser(env.getProperty("example.user", "admin"));
        // The authentication lives in the main thread's security context, so only calls made on
        // this thread run as this user.
        SecurityUtils.setAuthentication(
                new UsernamePasswordAuthenticationToken(user, user.getPassword(), user.getAuthorities()));
        // the cluster statistic and performance syncs start 60 s after start-up
        Thread.sleep(65_000);

        OverviewService service = context.getBean(OverviewService.class);
        String modulesStr = env.getProperty("example.modules", "");
        // A blank setting gives null, which the tests also pass to get every module. The items are
        // not trimmed, so write cluster,tenant with no spaces.
        List<String> modules = modulesStr.isBlank() ? null : Arrays.asList(modulesStr.split(","));
        String metrics = env.getProperty("example.metrics", "");
        String labels = env.getProperty("example.labels", "");
        int limit = env.getProperty("example.limit", Integer.class, 5);
        String clusterGroupBy = env.getProperty("example.cluster-group-by", "ob_cluster_name,ob_cluster_id");
        // Defaults to the cluster group-by plus tenant_name, for example
        // ob_cluster_name,ob_cluster_id,tenant_name.
        String tenantGroupBy = env.getProperty("example.tenant-group-by", clusterGroupBy + ",tenant_name");

        ObjectMapper mapper = context.getBean(ObjectMapper.class);
        print(mapper, "getOverviewStatus", () -> service.getOverviewStatus(modules));
        print(mapper, "getOverviewClusterResources",
                () -> service.getOverviewClusterResources(metrics, clusterGroupBy, labels, limit));
        print(mapper, "getOverviewTenantResources",
                () -> service.getOverviewTenantResources(metrics, tenantGroupBy, labels, limit));
        print(mapper, "getOverviewResourceStatistic", () -> service.getOverviewResourceStatistic(modules));
        // SpringApplication.exit closes the context and returns its exit code, and System.exit
        // then ends the process with that code.
        System.exit(SpringApplication.exit(context));
    }

    /**
     * Only IllegalArgumentException, which the jobs throw on bad input, is printed as refused; any
     * other exception ends main.
     */
    private static void print(ObjectMapper mapper, String call, Callable<Object> job) throws Exception {
        try {
            System.out.println(call + ": " + mapper.writerWithDefaultPrettyPrinter().writeValueAsString(job.call()));
        } catch (IllegalArgumentException e) {
            System.out.println(call + " refused: " + e.getMessage());
        }
    }
}
