/*
 * One backup run: its cluster id, its status text and its start time.
 */
package com.veldevel.ocp.backup.model.task;

import java.time.OffsetDateTime;

import lombok.Data;

@Data
public class DataBackupHistoryTask {
    private Long clusterId;
    private String status;
    private OffsetDateTime startTime;
}
