/*
 * A tenant with its id, name and status, plus the id and name of its cluster.
 */
package com.veldevel.ocp.obops.tenant.model;

import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;

import lombok.Data;

@Data
public class Tenant {
    private Long id;
    private String name;
    private Long obClusterId;
    private String clusterName;
    private TenantStatus status;
}
