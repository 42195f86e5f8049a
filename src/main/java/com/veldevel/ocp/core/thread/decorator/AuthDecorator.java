package com.veldevel.ocp.core.thread.decorator;

import org.springframework.security.concurrent.DelegatingSecurityContextRunnable;

/**
 * Hands the caller's security context on to a task that runs on another thread.
 */
public class AuthDecorator {
    /**
     * @return a runnable that runs with the security context of the thread calling this method,
     *         and restores the running thread's own context afterwards
     */
    public Runnable decorate(Runnable runnable) {
        return new DelegatingSecurityContextRunnable(runnable);
    }
}
