/*
 * Gives Spring Security a user's name, password and role names, and decides for each resource
 * whether the user may see it. Administrators see everything; other users see only the ids listed
 * under that resource type.
 */
package com.veldevel.ocp.core.security.model;

import com.veldevel.ocp.core.constant.iam.ResourceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * A signed-in user and the resources it may see.
 */
@Data
public class AuthenticatedUser implements UserDetails {
    private String username;
    private String password;
    private List<String> roles = new ArrayList<>();
    // an administrator sees every resource
    private boolean admin;
    // otherwise: the ids the user holds, per resource type
    private Map<ResourceType, Set<Long>> resources = new HashMap<>();

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        // Each role string becomes a SimpleGrantedAuthority as it stands, with no prefix added.
        return roles.stream().map(SimpleGrantedAuthority::new).collect(Collectors.toList());
    }

    public boolean canAccess(ResourceType resourceType, Long id) {
        // A type missing from the map counts as an empty set. With {CLUSTER: {2}}, CLUSTER 2 is
        // allowed, but CLUSTER 1 and TENANT 2 are not.
        return admin || resources.getOrDefault(resourceType, Set.of()).contains(id);
    }
}
