/*
 * Adds a Koin ViewModel definition for ServiceTypeViewModel to a scope set, so each creation
 * resolves a coroutine context provider and service type repository and passes them along with the
 * Android application.
 */
package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.data.repository.ServiceTypeRepository
import com.mivovel.counter.supervisor.presentation.ui.type.ServiceTypeViewModel
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.ScopeSet

internal object ServiceTypeViewModelModule : Function1<ScopeSet, Unit> {
    override fun invoke(scopeSet: ScopeSet) {
        // apply makes scopeSet the receiver, so viewModel registers into it and get resolves
        // through it.
        scopeSet.apply {
            viewModel {
                val contextProvider: CoroutineContextProvider = get()
                val serviceTypeRepository: ServiceTypeRepository = get()
                ServiceTypeViewModel(
                    androidApplication(),
                    contextProvider,
                    serviceTypeRepository
                )
            }
        }
    }
}
