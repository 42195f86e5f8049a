/*
 * Tenant states; getValue returns the constant's name, such as NORMAL.
 */
package com.veldevel.ocp.core.constant.ob.tenant;

public enum TenantStatus {
    NORMAL,
    LOCKED,
    ABNORMAL;

    public String getValue() {
        return name();
    }
}
