/*
 * Stand-in for the platform's metric metadata: the units come from the data file of StubData.
 */
package com.veldevel.ocp.monitor.helper;

import com.veldevel.ocp.stubs.StubData;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MetricMetaMapContainer {
    @Autowired
    private StubData stubData;

    public String getMetricUnit(String metric) {
        return stubData.read().getMetricUnits().get(metric);
    }
}
