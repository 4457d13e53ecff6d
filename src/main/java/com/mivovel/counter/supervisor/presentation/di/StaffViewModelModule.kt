/*
 * Adds a Koin ViewModel definition for StaffViewModel to a scope set, so each creation resolves a
 * coroutine context provider and staff repository and passes them along with the Android
 * application.
 */
package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.data.repository.StaffRepository
import com.mivovel.counter.supervisor.presentation.ui.staff.StaffViewModel
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.ScopeSet

internal object StaffViewModelModule : Function1<ScopeSet, Unit> {
    override fun invoke(scopeSet: ScopeSet) {
        scopeSet.apply {
            viewModel {
                val contextProvider: CoroutineContextProvider = get()
                // StaffRepository is resolved by the same type as in the staff detail module, so
                // both ViewModels draw on one definition.
                val staffRepository: StaffRepository = get()
                StaffViewModel(
                    androidApplication(),
                    contextProvider,
                    staffRepository
                )
            }
        }
    }
}
