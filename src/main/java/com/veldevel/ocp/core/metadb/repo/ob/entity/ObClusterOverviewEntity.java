/*
 * A stored cluster row reduced to its id and its primary or standby type.
 */
package com.veldevel.ocp.core.metadb.repo.ob.entity;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;

import lombok.Data;

@Data
public class ObClusterOverviewEntity {
    private Long id;
    private ObClusterType type;
}
