/*
 * Registers CueCardViewModel in a Koin scope set as a Factory-kind view-model definition built by
 * CueCardViewModelFactory, keyed by the scope set's qualifier with no name of its own.
 */
package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.presentation.ui.generate.CueCardViewModel
import org.koin.androidx.viewmodel.dsl.setIsViewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.error.DefinitionOverrideException
import org.koin.dsl.ScopeSet

internal object CueCardViewModelDefinition : ((ScopeSet) -> Unit) {
    override fun invoke(scopeSet: ScopeSet) {
        val definition = BeanDefinition<CueCardViewModel>(null, scopeSet.qualifier, CueCardViewModel::class)
        definition.definition = CueCardViewModelFactory
        definition.kind = Kind.Factory
        scopeSet.declareDefinition(definition, Options(false, false))
        definition.setIsViewModel()
        // An equal definition already in the list triggers DefinitionOverrideException, so only
        // the first registration per scope is kept and any later one fails.
        if (scopeSet.definitions.contains(definition)) {
            throw DefinitionOverrideException("Can't add definition " + definition + " for scope "
                    + scopeSet.qualifier + " as it already exists")
        }
        scopeSet.definitions.add(definition)
    }
}
