/*
 * A cluster with its id, name, obClusterId and run status.
 */
package com.veldevel.ocp.obops.cluster.model;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;

import lombok.Data;

@Data
public class Cluster {
    private Long id;
    private String name;
    private Long obClusterId;
    private ObClusterStatus status;
}
