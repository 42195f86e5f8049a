/*
 * A proxy cluster reduced to its id and its running state.
 */
package com.veldevel.ocp.core.model.obproxy;

import com.veldevel.ocp.core.constant.obproxy.ObproxyClusterStatus;

import lombok.Data;

@Data
public class ObproxyCluster {
    private Long id;
    private ObproxyClusterStatus clusterStatus;
}
