package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.presentation.ui.service.ServiceViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.ScopeSet

// Service
val serviceViewModel: ScopeSet.() -> Unit = {
    viewModel<ServiceViewModel>(definition = serviceViewModelFactory)
}
