/*
 * Adds a Koin ViewModel definition for ResetPasswordViewModel to a scope set, so whenever Koin
 * builds that ViewModel the lambda resolves its two dependencies and passes them along with the
 * Android application.
 */
package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.data.repository.ResetPasswordRepository
import com.mivovel.counter.supervisor.presentation.ui.password.reset.ResetPasswordViewModel
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.ScopeSet

internal object ResetPasswordViewModelModule : Function1<ScopeSet, Unit> {
    override fun invoke(scopeSet: ScopeSet) {
        scopeSet.apply {
            viewModel {
                // The explicit types tell get which registered definitions to resolve, one per
                // type.
                val contextProvider: CoroutineContextProvider = get()
                val resetPasswordRepository: ResetPasswordRepository = get()
                // Arguments must follow the constructor's order: application, context provider,
                // repository.
                ResetPasswordViewModel(
                    androidApplication(),
                    contextProvider,
                    resetPasswordRepository
                )
            }
        }
    }
}
