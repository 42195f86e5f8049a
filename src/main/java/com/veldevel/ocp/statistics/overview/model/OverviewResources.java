package com.veldevel.ocp.statistics.overview.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The top resources of one metric, highest first, with the metric's unit.
 */
@Data
public class OverviewResources<T> {
    private String metric;
    private String unit;
    private List<Resource<T>> topResources;

    @Data
    @AllArgsConstructor
    public static class Resource<T> {
        private T resourceType;
        private Double data;
    }
}
