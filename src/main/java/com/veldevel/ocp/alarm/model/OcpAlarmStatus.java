/*
 * Alarm states; getValue returns the constant's name unchanged.
 */
package com.veldevel.ocp.alarm.model;

public enum OcpAlarmStatus {
    ACTIVE,
    INACTIVE;

    public String getValue() {
        return name();
    }
}
