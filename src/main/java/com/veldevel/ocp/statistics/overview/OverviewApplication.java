package com.veldevel.ocp.statistics.overview;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Starts the overview module: the container's syncs run on their schedules, asynchronously.
 */
@EnableAsync
@EnableScheduling
@SpringBootApplication(scanBasePackages = "com.veldevel.ocp")
public class OverviewApplication {
    public static void main(String[] args) {
        SpringApplication.run(OverviewApplication.class, args);
    }
}
