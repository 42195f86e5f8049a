/*
 * Narrows a list of resources to those the user in the current thread's security context may see,
 * asking AuthenticatedUser.canAccess about the id that the caller's function takes from each
 * resource. The result depends on the calling thread, so work moved to a pool thread needs that
 * context handed on.
 */
package com.veldevel.ocp.core.security.util;

import com.veldevel.ocp.core.constant.iam.ResourceType;
import com.veldevel.ocp.core.security.model.AuthenticatedUser;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component
public class ResourceFilterHelper {
    /**
     * @return the resources that the signed-in user may see; none when nobody is signed in
     */
    public <T> List<T> getAccessibleResources(ResourceType resourceType, List<T> resources,
            Function<T, Long> getId) {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // A principal of any other class, such as a plain name, also yields an empty list.
        if (authentication == null || !(authentication.getPrincipal() instanceof AuthenticatedUser user)) {
            return Collections.emptyList();
        }
        // Keeps the input order and calls getId once for each resource.
        return resources.stream()
                .filter(resource -> user.canAccess(resourceType, getId.apply(resource)))
                .collect(Collectors.toList());
    }
}
