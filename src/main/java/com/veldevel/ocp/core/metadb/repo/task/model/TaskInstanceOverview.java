/*
 * A task instance reduced to its id and its engine state.
 */
package com.veldevel.ocp.core.metadb.repo.task.model;

import com.veldevel.ocp.core.task.engine.constants.TaskState;

import lombok.Data;

@Data
public class TaskInstanceOverview {
    private Long id;
    private TaskState state;
}
