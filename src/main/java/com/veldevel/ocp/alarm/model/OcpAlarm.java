package com.veldevel.ocp.alarm.model;

import java.time.OffsetDateTime;

import lombok.Data;

@Data
public class OcpAlarm {
    private OcpAlarmStatus status;
    // 1 is the most severe
    private Integer level;
    private OffsetDateTime activeAt;
    // null while the alarm is still active
    private OffsetDateTime resolvedAt;
}
