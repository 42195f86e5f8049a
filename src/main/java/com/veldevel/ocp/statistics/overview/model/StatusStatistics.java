package com.veldevel.ocp.statistics.overview.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * How many resources have one status value.
 */
@Data
@AllArgsConstructor
public class StatusStatistics {
    private String status;
    private Long count;
}
