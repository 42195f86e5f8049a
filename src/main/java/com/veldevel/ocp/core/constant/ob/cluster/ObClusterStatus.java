/*
 * Cluster run states; getValue returns the constant's name, such as RUNNING.
 */
package com.veldevel.ocp.core.constant.ob.cluster;

public enum ObClusterStatus {
    RUNNING,
    STOPPED,
    ABNORMAL;

    public String getValue() {
        return name();
    }
}
