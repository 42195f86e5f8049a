/*
 * Lists task instances, each with an id and a state, for the overview.
 */
package com.veldevel.ocp.service.task;

import com.veldevel.ocp.core.metadb.repo.task.model.TaskInstanceOverview;

import java.util.List;

public interface TaskService {
    List<TaskInstanceOverview> listOverviewTasks();
}
