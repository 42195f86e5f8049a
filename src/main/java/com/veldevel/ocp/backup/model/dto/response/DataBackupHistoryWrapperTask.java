/*
 * A backup history task with no fields of its own, returned by the overview listing.
 */
package com.veldevel.ocp.backup.model.dto.response;

import com.veldevel.ocp.backup.model.task.DataBackupHistoryTask;

public class DataBackupHistoryWrapperTask extends DataBackupHistoryTask {
}
