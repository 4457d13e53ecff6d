/*
 * Builds a QueueHistoryViewModel from a Koin scope, resolving CoroutineContextProvider and
 * QueueHistoryRepository and passing the Android application first; the injection parameters are
 * ignored.
 */
package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.data.repository.QueueHistoryRepository
import com.mivovel.counter.supervisor.presentation.ui.history.QueueHistoryViewModel
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object QueueHistoryViewModelFactory : Function2<Scope, DefinitionParameters, QueueHistoryViewModel> {
    /**
     * Koin calls this each time the factory-kind definition is requested, producing a new instance
     * per call.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): QueueHistoryViewModel =
        QueueHistoryViewModel(
            scope.androidApplication(),
            scope.get<CoroutineContextProvider>(),
            scope.get<QueueHistoryRepository>()
        )
}
