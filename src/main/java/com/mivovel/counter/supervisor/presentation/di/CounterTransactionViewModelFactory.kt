/*
 * Constructs a new CounterTransactionViewModel from the resolving scope each time it is called,
 * using the Android application, the CoroutineContextProvider and the CounterServiceRepository. It
 * shares that repository type with both counter service view models, ignores its definition
 * parameters, and resolves each dependency by class with no qualifier.
 */
package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.data.repository.CounterServiceRepository
import com.mivovel.counter.supervisor.presentation.ui.counter.transaction.CounterTransactionViewModel
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CounterTransactionViewModelFactory : ((Scope, DefinitionParameters) -> CounterTransactionViewModel) {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CounterTransactionViewModel {
        return  CounterTransactionViewModel(
            scope.androidApplication(),
            scope.get(CoroutineContextProvider::class, null, null),
            scope.get(CounterServiceRepository::class, null, null)
        )
    }
}
