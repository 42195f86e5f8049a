/*
 * The kinds of resource by which a user's access rights are keyed.
 */
package com.veldevel.ocp.core.constant.iam;

public enum ResourceType {
    CLUSTER,
    TENANT,
    HOST,
    OBPROXY,
    TASK
}
