package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.presentation.ui.suggestion.SuggestionServiceViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.ScopeSet

// SuggestionService
val suggestionServiceViewModel: ScopeSet.() -> Unit = {
    viewModel<SuggestionServiceViewModel>(definition = suggestionServiceViewModelFactory)
}
