package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// Coroutine Context Provider
val coroutineContextProvider: Scope.(DefinitionParameters) -> CoroutineContextProvider = {
    CoroutineContextProvider()
}
