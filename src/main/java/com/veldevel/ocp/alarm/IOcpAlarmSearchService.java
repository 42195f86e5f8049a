package com.veldevel.ocp.alarm;

import com.veldevel.ocp.alarm.model.EventSearchCondition;
import com.veldevel.ocp.alarm.model.OcpAlarm;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface IOcpAlarmSearchService {
    Page<OcpAlarm> searchActivedAlarms(EventSearchCondition condition, Pageable pageable);

    /**
     * Keeps the alarms active at some point between the condition's activeAtStart and activeAtEnd:
     * active before the end and not resolved before the start. An absent bound is open.
     */
    default List<OcpAlarm> filterByCondition(List<OcpAlarm> alarms, EventSearchCondition condition) {
        OffsetDateTime start = condition.getActiveAtStart();
        OffsetDateTime end = condition.getActiveAtEnd();
        return alarms.stream()
                .filter(alarm -> end == null || !alarm.getActiveAt().isAfter(end))
                .filter(alarm -> start == null || alarm.getResolvedAt() == null
                        || !alarm.getResolvedAt().isBefore(start))
                .collect(Collectors.toList());
    }
}
