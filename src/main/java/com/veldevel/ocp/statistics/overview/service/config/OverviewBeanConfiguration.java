/*
 * Builds the three thread pools that the overview statistics code runs on. Each pool is sized from
 * a configuration property with a default and created through ThreadPoolManager from a
 * TaskExecutorConfig. The container pool drops its oldest queued task when it is full, and its
 * executor is wrapped so that tasks carry the submitter's security context. The stats pool and the
 * cluster resource calculation pool reject overflowing tasks with an exception instead.
 */
package com.veldevel.ocp.statistics.overview.service.config;

import com.veldevel.ocp.core.thread.ThreadPoolManager;
import com.veldevel.ocp.core.thread.model.TaskExecutorConfig;

import java.util.concurrent.ThreadPoolExecutor;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.TaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.security.task.DelegatingSecurityContextAsyncTaskExecutor;

@Configuration
@Slf4j
public class OverviewBeanConfiguration {
    /**
     * By default the container pool has 8 core threads, grows to at most 64, and queues up to 50
     * tasks.
     */
    @Value("${ocp.statistics.overview.container.cool-pool-size:8}")
    private Integer containerCorePoolSize;

    @Value("${ocp.statistics.overview.container.max-pool-size:64}")
    private Integer containerMaxPoolSize;

    @Value("${ocp.statistics.overview.container.queue-capacity:50}")
    private Integer containerQueueCapacity;

    /**
     * The stats pool defaults to 5 core and 5 maximum threads, so with the defaults it never grows
     * past its core size and extra work waits in a queue of 100.
     */
    @Value("${ocp.statistics.overview.stats.cool-pool-size:5}")
    private Integer statsCorePoolSize;

    @Value("${ocp.statistics.overview.stats.max-pool-size:5}")
    private Integer statsMaxPoolSize;

    @Value("${ocp.statistics.overview.stats.queue-capacity:100}")
    private Integer statsQueueCapacity;

    @Value("${ocp.statistics.cluster.resource.executor.core-pool-size:30}")
    private int clusterResourceCorePoolSize;

    @Value("${ocp.statistics.cluster.resource.executor.max-pool-size:40}")
    private int clusterResourceMaxPoolSize;

    /**
     * The default queue capacity of 0 leaves no room for waiting, so with the defaults a task that
     * arrives while all 40 threads are busy goes straight to the AbortPolicy handler.
     */
    @Value("${ocp.statistics.cluster.resource.executor.queue-capacity:0}")
    private int clusterResourceQueueCapacity;

    /**
     * init context-sensitive async thread pool for overview container sync task
     */
    @Bean(name = "overviewContainerExecutor")
    public TaskExecutor overviewContainerExecutor(ThreadPoolManager threadPoolManager) {
        // Under DiscardOldestPolicy, when the queue is full and every thread is busy, the oldest
        // queued task is dropped to make room for the new one. Because the syncs submitted here
        // repeat on a schedule, a later run replaces a dropped one.
        TaskExecutorConfig config = TaskExecutorConfig.builder()
                .name("overview-container-executor")
                .corePoolSize(containerCorePoolSize)
                .maxPoolSize(containerMaxPoolSize)
                .queueCapacity(containerQueueCapacity)
                .rejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy())
                .build();
        ThreadPoolTaskExecutor executor = threadPoolManager.newTaskExecutor(config);
        // Every submitted task runs with the security context of the thread that submits it.
        DelegatingSecurityContextAsyncTaskExecutor delegate =
            new DelegatingSecurityContextAsyncTaskExecutor(executor);
        log.info("initialize overviewContainerExecutor");
        return delegate;
    }

    /**
     * init async thread pool for overview stats related task
     */
    @Bean("overviewStatsExecutor")
    public ThreadPoolTaskExecutor overviewStatsExecutor(ThreadPoolManager threadPoolManager) {
        // Under AbortPolicy, an overflowing submit throws RejectedExecutionException to the caller
        // rather than losing the work silently.
        TaskExecutorConfig config = TaskExecutorConfig.builder()
                .name("overview-stats-executor")
                .corePoolSize(statsCorePoolSize)
                .maxPoolSize(statsMaxPoolSize)
                .queueCapacity(statsQueueCapacity)
                .rejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy())
                .build();
        // This executor is returned unwrapped, so unlike the container executor, its tasks do not
        // get the submitter's security context from this bean.
        return threadPoolManager.newTaskExecutor(config);
    }

    @Bean("clusterResourceCalcExecutor")
    public ThreadPoolTaskExecutor clusterResourceCalcExecutor(ThreadPoolManager threadPoolManager) {
        TaskExecutorConfig config = TaskExecutorConfig.builder()
                .name("cluster-resource-calc-executor")
                .corePoolSize(clusterResourceCorePoolSize)
                .maxPoolSize(clusterResourceMaxPoolSize)
                .queueCapacity(clusterResourceQueueCapacity)
                .rejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy())
                .build();
        return threadPoolManager.newTaskExecutor(config);
    }
}
