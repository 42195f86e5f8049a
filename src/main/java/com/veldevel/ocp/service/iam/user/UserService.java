/*
 * Loads a user by username, with its roles and accessible resource ids.
 */
package com.veldevel.ocp.service.iam.user;

import com.veldevel.ocp.core.security.model.AuthenticatedUser;

public interface UserService {
    AuthenticatedUser findAuthenticatedUser(String username);
}
