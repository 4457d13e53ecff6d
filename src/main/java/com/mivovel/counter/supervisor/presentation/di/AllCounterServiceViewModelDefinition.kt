/*
 * Registers AllCounterServiceViewModel in a Koin scope set as a view-model definition of kind
 * Factory. The definition is built from AllCounterServiceViewModelFactory under the scope set's
 * qualifier, declared with Options(false, false) and then flagged as a view model.
 */
package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.presentation.ui.counter.all.AllCounterServiceViewModel
import org.koin.androidx.viewmodel.dsl.setIsViewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.error.DefinitionOverrideException
import org.koin.dsl.ScopeSet

internal object AllCounterServiceViewModelDefinition : ((ScopeSet) -> Unit) {
    override fun invoke(scopeSet: ScopeSet) {
        val definition = BeanDefinition<AllCounterServiceViewModel>(null, scopeSet.qualifier, AllCounterServiceViewModel::class)
        definition.definition = AllCounterServiceViewModelFactory
        definition.kind = Kind.Factory
        scopeSet.declareDefinition(definition, Options(false, false))
        definition.setIsViewModel()
        // A duplicate already present in the set stops registration with
        // DefinitionOverrideException, so nothing is appended twice for one scope.
        if (scopeSet.definitions.contains(definition)) {
            throw DefinitionOverrideException("Can't add definition " + definition + " for scope "
                    + scopeSet.qualifier + " as it already exists")
        }
        scopeSet.definitions.add(definition)
    }
}
