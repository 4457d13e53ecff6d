/*
 * Produces a new CueCardViewModel on each resolution, giving it the Android application, the
 * CoroutineContextProvider and a QueueRepository resolved from the scope. The definition
 * parameters are not used, and both lookups pass a null qualifier.
 */
package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.data.repository.QueueRepository
import com.mivovel.counter.supervisor.presentation.ui.generate.CueCardViewModel
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CueCardViewModelFactory : ((Scope, DefinitionParameters) -> CueCardViewModel) {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CueCardViewModel {
        return  CueCardViewModel(
            scope.androidApplication(),
            scope.get(CoroutineContextProvider::class, null, null),
            scope.get(QueueRepository::class, null, null)
        )
    }
}
