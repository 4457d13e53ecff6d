/*
 * Registers QueueHistoryViewModel in a Koin scope set. A factory-kind bean definition wraps
 * QueueHistoryViewModelFactory under the set's qualifier, is declared with both option flags off
 * and is marked as a ViewModel. It is then appended to the set's definitions list, which must not
 * already contain it.
 */
package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.presentation.ui.history.QueueHistoryViewModel
import org.koin.androidx.viewmodel.dsl.setIsViewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.error.DefinitionOverrideException
import org.koin.dsl.ScopeSet

internal object QueueHistoryViewModelDeclaration : Function1<ScopeSet, Unit> {
    override fun invoke(scopeSet: ScopeSet) {
        val definition = QueueHistoryViewModelFactory
            .let { factory ->
                BeanDefinition<QueueHistoryViewModel>(
                    null,
                    scopeSet.qualifier,
                    QueueHistoryViewModel::class
                ).apply {
                    this.definition = factory
                    this.kind = Kind.Factory
                }
            }

        scopeSet
            .declareDefinition(definition, Options(false, false))

        definition.setIsViewModel()

        // Each definition may be registered only once per scope
        if (scopeSet.definitions.contains(definition)) {
            // The message names both the definition and the scope qualifier so a duplicate
            // registration can be traced.
            throw DefinitionOverrideException(
                "Can't add definition $definition for scope ${scopeSet.qualifier} as it already exists"
            )
        }
        // Only reached when the list lacks the definition, so it appears at most once.
        scopeSet.definitions.add(definition)
    }
}
