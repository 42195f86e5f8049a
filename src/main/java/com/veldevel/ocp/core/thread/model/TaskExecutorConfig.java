/*
 * Builder-made pool settings. All three sizes must be set, because a null size fails when unboxed
 * into the executor's setters.
 */
package com.veldevel.ocp.core.thread.model;

import java.util.concurrent.RejectedExecutionHandler;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class TaskExecutorConfig {
    private String name;
    private Integer corePoolSize;
    private Integer maxPoolSize;
    private Integer queueCapacity;
    private RejectedExecutionHandler rejectedExecutionHandler;
}
