package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.presentation.ui.statistic.StatisticViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.ScopeSet

// Statistic
val statisticViewModel: ScopeSet.() -> Unit = {
    viewModel<StatisticViewModel>(definition = statisticViewModelFactory)
}
