package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.presentation.ui.auth.AuthViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.ScopeSet

// Auth
val authViewModel: ScopeSet.() -> Unit = {
    viewModel<AuthViewModel>(definition = authViewModelFactory)
}
