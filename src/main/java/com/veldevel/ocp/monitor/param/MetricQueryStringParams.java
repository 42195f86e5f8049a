package com.veldevel.ocp.monitor.param;

import lombok.Builder;
import lombok.Getter;

/**
 * Comma separated metrics, group-by labels and key:value label filters, as a caller writes them.
 */
@Getter
@Builder
public class MetricQueryStringParams {
    private String metricsStr;
    private String groupByLabelsStr;
    private String labelsStr;
}
