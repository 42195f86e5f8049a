/*
 * Proxy cluster states; getValue returns the constant's name, such as RUNNING.
 */
package com.veldevel.ocp.core.constant.obproxy;

public enum ObproxyClusterStatus {
    RUNNING,
    STOPPED,
    ABNORMAL;

    public String getValue() {
        return name();
    }
}
