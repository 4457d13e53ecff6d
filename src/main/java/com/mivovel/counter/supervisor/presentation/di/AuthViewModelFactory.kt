package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.presentation.ui.auth.AuthViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// Auth
val authViewModelFactory: Scope.(DefinitionParameters) -> AuthViewModel = {
    AuthViewModel(androidApplication(), get(), get())
}
