/*
 * A Scarlet Lifecycle that follows the login status. Every Lifecycle call is delegated to a
 * LifecycleRegistry, and each status from the repository stream is mapped to Started or Stopped
 * and pushed into that registry.
 */
package com.mivovel.counter.supervisor.presentation.ui.auth

import com.mivovel.counter.supervisor.data.repository.AuthStatusRepository
import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.lifecycle.LifecycleRegistry

class LoggedInLifecycle private constructor(
    authStatusRepository: AuthStatusRepository,
    private val lifecycleRegistry: LifecycleRegistry
) : Lifecycle by lifecycleRegistry {

    /**
     * Creates a new registry, so each instance has its own.
     */
    constructor(authStatusRepository: AuthStatusRepository) : this(authStatusRepository, LifecycleRegistry())

    init {
        // The lifecycle is started while logged in and stopped once logged out
        authStatusRepository.observeAuthStatus()
            .map {
                when (it) {
                    AuthStatus.LOGGED_OUT -> Lifecycle.State.Stopped.WithReason()
                    AuthStatus.LOGGED_IN -> Lifecycle.State.Started
                }
            }
            .subscribe(lifecycleRegistry)
    }
}
