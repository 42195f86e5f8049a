/*
 * Alarm counts grouped once by status and once by severity level.
 */
package com.veldevel.ocp.statistics.overview.model;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class AlarmStatusStatistics {
    private List<StatusStatistics> alarmStatus;
    private List<StatusStatistics> alarmLevels;
}
