package com.veldevel.ocp.monitor;

import com.veldevel.ocp.monitor.model.TopMetricValue;
import com.veldevel.ocp.monitor.param.MetricQueryParams;

import java.util.List;

public interface MetricService {
    /**
     * @return per metric, the group-by label values with the highest sums, highest first
     */
    List<TopMetricValue> queryRealtimeTopMetrics(MetricQueryParams params);
}
