/*
 * Lists backup tasks for the overview from a query holding a start and an end time.
 */
package com.veldevel.ocp.backup;

import com.veldevel.ocp.backup.model.dto.request.QueryDataBackupTaskParam;
import com.veldevel.ocp.backup.model.dto.response.DataBackupHistoryWrapperTask;

import java.util.List;

public interface BackupOperationFacade {
    List<DataBackupHistoryWrapperTask> listOverviewBackupTasks(QueryDataBackupTaskParam param);
}
