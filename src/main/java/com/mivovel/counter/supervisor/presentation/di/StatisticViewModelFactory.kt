package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.presentation.ui.statistic.StatisticViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// Statistic
val statisticViewModelFactory: Scope.(DefinitionParameters) -> StatisticViewModel = {
    StatisticViewModel(androidApplication(), get(), get(), get())
}
