package com.mivovel.counter.supervisor.presentation.di

import android.app.Application
import com.mivovel.counter.supervisor.data.repository.CounterServiceRepository
import com.mivovel.counter.supervisor.presentation.ui.counter.all.AllCounterServiceViewModel
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition for the ViewModel in the "counterService" scope. The parameters are never read, so
 * values passed at injection have no effect.
 */
internal object AllCounterServiceViewModelFactory : Function2<Scope, DefinitionParameters, AllCounterServiceViewModel> {
    override fun invoke(scope: Scope, params: DefinitionParameters): AllCounterServiceViewModel {
        // This requires Koin to have been started with an Android context.
        val application: Application = scope.androidApplication()
        val contextProvider: CoroutineContextProvider = scope.get()
        val repository: CounterServiceRepository = scope.get()

        return AllCounterServiceViewModel(
            application,
            contextProvider,
            repository
        )
    }
}
