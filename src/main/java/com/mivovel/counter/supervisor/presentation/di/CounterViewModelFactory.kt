/*
 * Builds a CounterViewModel from a Koin scope, resolving the application, CoroutineContextProvider
 * and CounterServiceRepository there and taking the String from the first injection parameter.
 */
package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.data.repository.CounterServiceRepository
import com.mivovel.counter.supervisor.presentation.ui.counter.CounterViewModel
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CounterViewModelFactory : Function2<Scope, DefinitionParameters, CounterViewModel> {
    /**
     * Here the String is the second constructor argument; callers must still supply it as the
     * first injection parameter.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CounterViewModel =
        CounterViewModel(
            scope.androidApplication(),
            parameters.component1<String>(),
            scope.get<CoroutineContextProvider>(),
            scope.get<CounterServiceRepository>()
        )
}
