package com.veldevel.ocp.alarm.model;

import java.time.OffsetDateTime;

import lombok.Builder;
import lombok.Getter;

/**
 * Alarms active at some point between activeAtStart and activeAtEnd; an absent bound is open.
 */
@Getter
@Builder
public class EventSearchCondition {
    private OffsetDateTime activeAtStart;
    private OffsetDateTime activeAtEnd;
}
