/*
 * Task engine states; getValue returns the constant's name, such as SUCCESSFUL.
 */
package com.veldevel.ocp.core.task.engine.constants;

public enum TaskState {
    RUNNING,
    PENDING,
    SUCCESSFUL,
    FAILED;

    public String getValue() {
        return name();
    }
}
