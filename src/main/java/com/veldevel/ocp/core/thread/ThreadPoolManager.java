/*
 * Builds ready-to-use Spring thread pools from a TaskExecutorConfig, copying its name, pool sizes,
 * queue capacity and rejection handler.
 */
package com.veldevel.ocp.core.thread;

import com.veldevel.ocp.core.thread.model.TaskExecutorConfig;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

@Component
public class ThreadPoolManager {
    /**
     * @return an initialised executor whose threads are named after the config
     */
    public ThreadPoolTaskExecutor newTaskExecutor(TaskExecutorConfig config) {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // A config named stats gives threads named stats-1, stats-2 and so on.
        executor.setThreadNamePrefix(config.getName() + "-");
        executor.setCorePoolSize(config.getCorePoolSize());
        executor.setMaxPoolSize(config.getMaxPoolSize());
        executor.setQueueCapacity(config.getQueueCapacity());
        executor.setRejectedExecutionHandler(config.getRejectedExecutionHandler());
        // Creates the underlying pool; submitting tasks fails until this has run.
        executor.initialize();
        return executor;
    }
}
