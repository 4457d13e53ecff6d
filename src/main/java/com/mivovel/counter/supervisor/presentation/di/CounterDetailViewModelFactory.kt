/*
 * Builds a CounterDetailViewModel from a Koin scope: the application, CoroutineContextProvider and
 * CounterServiceRepository come from the scope, while the String comes from the first injection
 * parameter.
 */
package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.data.repository.CounterServiceRepository
import com.mivovel.counter.supervisor.presentation.ui.counter.detail.CounterDetailViewModel
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CounterDetailViewModelFactory : Function2<Scope, DefinitionParameters, CounterDetailViewModel> {
    /**
     * Argument order matters: the String parameter is the third constructor argument here, whereas
     * CounterViewModelFactory passes it second.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CounterDetailViewModel =
        CounterDetailViewModel(
            scope.androidApplication(),
            scope.get<CoroutineContextProvider>(),
            parameters.component1<String>(),
            scope.get<CounterServiceRepository>()
        )
}
