/*
 * Returns a new StaffTransactionViewModel per resolution, built from the Android application, the
 * CoroutineContextProvider and a StaffRepository looked up in the scope by class with no
 * qualifier. It never reads the supplied definition parameters.
 */
package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.data.repository.StaffRepository
import com.mivovel.counter.supervisor.presentation.ui.staff.transaction.StaffTransactionViewModel
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object StaffTransactionViewModelFactory : ((Scope, DefinitionParameters) -> StaffTransactionViewModel) {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): StaffTransactionViewModel {
        return  StaffTransactionViewModel(
            scope.androidApplication(),
            scope.get(CoroutineContextProvider::class, null, null),
            scope.get(StaffRepository::class, null, null)
        )
    }
}
