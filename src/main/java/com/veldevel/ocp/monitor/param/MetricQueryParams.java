package com.veldevel.ocp.monitor.param;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;

@Data
@Builder
public class MetricQueryParams {
    private OffsetDateTime startTime;
    private OffsetDateTime endTime;
    // seconds
    private Long interval;
    private Long minStep;
    private Boolean queryAsync;
    private Integer limit;
    private List<String> metrics;
    private List<String> groupBy;
    // label name to the value it must have
    private Map<String, String> labels;

    /**
     * Fills metrics, group-by labels and label filters from the comma separated strings.
     *
     * @throws IllegalArgumentException if a label filter is not a key:value pair
     */
    public MetricQueryParams fromQueryStringParams(MetricQueryStringParams params) {
        this.metrics = split(params.getMetricsStr());
        this.groupBy = split(params.getGroupByLabelsStr());
        this.labels = new HashMap<>();
        for (String pair : split(params.getLabelsStr())) {
            int colon = pair.indexOf(':');
            if (colon < 1) {
                throw new IllegalArgumentException("Label filter must be key:value, label = " + pair);
            }
            labels.put(pair.substring(0, colon).trim(), pair.substring(colon + 1).trim());
        }
        return this;
    }

    private static List<String> split(String value) {
        if (value == null) {
            return new ArrayList<>();
        }
        return Arrays.stream(value.split(","))
                .map(String::trim)
                .filter(item -> !item.isEmpty())
                .collect(Collectors.toList());
    }

    /**
     * @throws IllegalArgumentException if no metric is given, the time range is missing or
     *         reversed, or the limit is below 1
     */
    public static void validate(MetricQueryParams params) {
        if (CollectionUtils.isEmpty(params.getMetrics())) {
            throw new IllegalArgumentException("At least one metric is required");
        }
        if (params.getStartTime() == null || params.getEndTime() == null
                || params.getStartTime().isAfter(params.getEndTime())) {
            throw new IllegalArgumentException("Invalid time range, startTime = " + params.getStartTime()
                    + ", endTime = " + params.getEndTime());
        }
        if (params.getLimit() == null || params.getLimit() < 1) {
            throw new IllegalArgumentException("Limit must be at least 1, limit = " + params.getLimit());
        }
    }
}
