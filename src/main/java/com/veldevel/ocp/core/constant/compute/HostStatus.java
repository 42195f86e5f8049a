/*
 * Host states; getValue returns the constant's name, such as ONLINE.
 */
package com.veldevel.ocp.core.constant.compute;

public enum HostStatus {
    ONLINE,
    OFFLINE,
    ABNORMAL;

    public String getValue() {
        return name();
    }
}
