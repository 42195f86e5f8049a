/*
 * Lists the tenants, each carrying its cluster's id and name.
 */
package com.veldevel.ocp.obops.tenant;

import com.veldevel.ocp.obops.tenant.model.Tenant;

import java.util.List;

public interface TenantService {
    List<Tenant> listAllTenantWithAuth();
}
