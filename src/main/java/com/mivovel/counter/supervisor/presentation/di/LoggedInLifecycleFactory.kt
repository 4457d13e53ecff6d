/*
 * Builds a LoggedInLifecycle as a Koin definition function: called with a scope and definition
 * parameters, it pulls an AuthStatusRepository from that scope and hands it to the constructor.
 */
package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.data.repository.AuthStatusRepository
import com.mivovel.counter.supervisor.presentation.ui.auth.LoggedInLifecycle
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LoggedInLifecycleFactory : Function2<Scope, DefinitionParameters, LoggedInLifecycle> {
    override fun invoke(scope: Scope, params: DefinitionParameters): LoggedInLifecycle {
        // The declared type tells Koin which definition get resolves.
        val authStatusRepository: AuthStatusRepository = scope.get()
        return LoggedInLifecycle(authStatusRepository)
    }
}
