/*
 * Returns each cluster's performance statistics, such as QPS and TPS, for a given time.
 */
package com.veldevel.ocp.diagnosis;

import com.veldevel.ocp.diagnosis.model.ClusterStat;

import java.time.OffsetDateTime;
import java.util.List;

public interface DiagStatService {
    List<ClusterStat> getAllClusterStat(OffsetDateTime time);
}
