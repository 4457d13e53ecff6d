package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.presentation.ui.suggestion.SuggestionServiceViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// SuggestionService
val suggestionServiceViewModelFactory: Scope.(DefinitionParameters) -> SuggestionServiceViewModel = {
    SuggestionServiceViewModel(androidApplication(), get(), get())
}
