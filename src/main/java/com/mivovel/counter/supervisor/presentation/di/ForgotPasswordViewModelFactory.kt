/*
 * Builds a ForgotPasswordViewModel from a Koin scope, resolving the CoroutineContextProvider and
 * ForgotPasswordRepository there and passing the Android application first; injection parameters
 * are not used.
 */
package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.data.repository.ForgotPasswordRepository
import com.mivovel.counter.supervisor.presentation.ui.password.forgot.ForgotPasswordViewModel
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ForgotPasswordViewModelFactory : Function2<Scope, DefinitionParameters, ForgotPasswordViewModel> {
    /**
     * Each scope.get throws if the scope has no matching definition, so both types must be
     * registered.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ForgotPasswordViewModel =
        ForgotPasswordViewModel(
            scope.androidApplication(),
            scope.get<CoroutineContextProvider>(),
            scope.get<ForgotPasswordRepository>()
        )
}
