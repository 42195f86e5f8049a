package com.veldevel.ocp.statistics.overview.enums;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum OverviewStatisticModule {
    CLUSTER("cluster"),
    TENANT("tenant"),
    OBPROXY("obproxy"),
    HOST("host"),
    ALARM("alarm"),
    TASK("task"),
    BACKUP("backup"),
    PERFORMANCE("performance");

    private final String moduleName;

    /**
     * @return the module of that name, case ignored, or null when there is none
     */
    public static OverviewStatisticModule fromValue(String value) {
        return Arrays.stream(values())
                .filter(module -> module.moduleName.equalsIgnoreCase(value))
                .findFirst()
                .orElse(null);
    }
}
