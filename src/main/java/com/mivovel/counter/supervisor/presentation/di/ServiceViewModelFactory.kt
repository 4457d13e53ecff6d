package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.presentation.ui.service.ServiceViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// Service
val serviceViewModelFactory: Scope.(DefinitionParameters) -> ServiceViewModel = {
    ServiceViewModel(androidApplication(), get(), get())
}
