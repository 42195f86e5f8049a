/*
 * A host reduced to its id and its online state.
 */
package com.veldevel.ocp.core.model.host;

import com.veldevel.ocp.core.constant.compute.HostStatus;

import lombok.Data;

@Data
public class HostOverview {
    private Long id;
    private HostStatus status;
}
