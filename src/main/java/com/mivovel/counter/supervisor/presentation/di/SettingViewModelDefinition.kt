package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.presentation.ui.setting.SettingViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.ScopeSet

// Setting
val settingViewModel: ScopeSet.() -> Unit = {
    viewModel(definition = SettingViewModelFactory)
}
