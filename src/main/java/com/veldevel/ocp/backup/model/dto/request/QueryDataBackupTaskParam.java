/*
 * Builder-made query with a start and an end time for listing backup tasks.
 */
package com.veldevel.ocp.backup.model.dto.request;

import java.time.OffsetDateTime;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class QueryDataBackupTaskParam {
    private OffsetDateTime startTime;
    private OffsetDateTime endTime;
}
