/*
 * Status counts for each overview module; a module that was not requested stays null, as the
 * module-name test expects.
 */
package com.veldevel.ocp.statistics.overview.model;

import java.util.List;

import lombok.Data;

@Data
public class OverviewStatus {
    private List<StatusStatistics> clusterStatus;
    private List<StatusStatistics> tenantStatus;
    private List<StatusStatistics> obproxyStatus;
    private List<StatusStatistics> hostStatus;
    private List<StatusStatistics> taskStatus;
    private List<StatusStatistics> backupStatus;
    private AlarmStatusStatistics alarmStatus;
    private PerfStatusStatistics perfStatus;
}
