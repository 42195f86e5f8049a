/*
 * Stand-in for the platform's backup service: serves backup tasks from the data file of StubData.
 */
package com.veldevel.ocp.stubs;

import com.veldevel.ocp.backup.BackupOperationFacade;
import com.veldevel.ocp.backup.model.dto.request.QueryDataBackupTaskParam;
import com.veldevel.ocp.backup.model.dto.response.DataBackupHistoryWrapperTask;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProxyBackupServiceImpl implements BackupOperationFacade {
    @Autowired
    private StubData stubData;

    /**
     * @return the backup tasks that started within the param's time window, bounds included
     */
    @Override
    public List<DataBackupHistoryWrapperTask> listOverviewBackupTasks(QueryDataBackupTaskParam param) {
        return stubData.read().getBackupTasks().stream()
                .filter(task -> !task.getStartTime().isBefore(param.getStartTime())
                        && !task.getStartTime().isAfter(param.getEndTime()))
                .collect(Collectors.toList());
    }
}
