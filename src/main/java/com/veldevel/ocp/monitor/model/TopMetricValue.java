/*
 * One metric's summed value for one combination of group-by label values. getLabel returns null
 * when there are no labels or the name is absent.
 */
package com.veldevel.ocp.monitor.model;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TopMetricValue {
    private String metric;
    private Map<String, String> labels;
    private Double data;

    public String getLabel(String name) {
        return labels == null ? null : labels.get(name);
    }
}
