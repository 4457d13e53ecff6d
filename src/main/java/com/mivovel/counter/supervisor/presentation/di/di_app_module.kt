/*
 * Registers the app's Koin definitions: two app-wide singletons, plus one scope per screen that
 * holds that screen's view models. Some scopes are keyed by a string name and others by an
 * activity class through TypeQualifier. Each scope block hands its definitions to a helper, either
 * as a call on the scope DSL or by passing `this`. A screen can resolve its view models only after
 * it opens a scope whose qualifier matches one declared here.
 */
package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.presentation.ui.auth.LoggedInLifecycle
import com.mivovel.counter.supervisor.presentation.ui.counter.add.AddCounterServiceActivity
import com.mivovel.counter.supervisor.presentation.ui.counter.all.AllCounterServiceActivity
import com.mivovel.counter.supervisor.presentation.ui.counter.transaction.CounterTransactionActivity
import com.mivovel.counter.supervisor.presentation.ui.generate.CueCardActivity
import com.mivovel.counter.supervisor.presentation.ui.staff.detail.StaffDetailActivity
import com.mivovel.counter.supervisor.presentation.ui.staff.transaction.StaffTransactionActivity
import com.mivovel.counter.supervisor.presentation.ui.suggestion.SuggestionServiceActivity
import com.mivovel.counter.supervisor.util.CoroutineContextProvider

import org.koin.core.qualifier.named
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val appModule = module {
    // The definition is bound to the LoggedInLifecycle type, so callers must ask for that type.
    // One instance is then shared across the whole app.
    single<LoggedInLifecycle>(definition = LoggedInLifecycleFactory)
    single { CoroutineContextProvider() }
    // String qualifiers are compared exactly, case included. The screen that creates this scope
    // must use the identical text, whether upper case here or lower case as in
    // "appointment_scope".
    scope(named("STATISTIC_SCOPE")) { statisticViewModel() }
    scope(named("AUTH_SCOPE")) { authViewModel() }
    scope(named("FORGOT_SCOPE")) { ForgotPasswordViewModelDeclaration(this) }
    scope(named("COUNTER_SCOPE")) { CounterViewModelDeclaration(this) }
    scope(named("appointment_scope")) { AppointmentViewModelDeclaration(this) }
    scope(named("counter_detail_scope")) { CounterDetailViewModelDeclaration(this) }
    scope(named("queue_history_scope")) { QueueHistoryViewModelDeclaration(this) }
    scope(named("reset_password_scope")) { ResetPasswordViewModelModule(this) }
    scope(named("service_group_scope")) { ServiceTypeViewModelModule(this) }
    scope(named("staff_scope")) { StaffViewModelModule(this) }
    // Class-keyed scopes match the scope Koin derives from that activity's class. Renaming or
    // moving the activity stays consistent with this line without editing any string.
    scope(TypeQualifier(StaffDetailActivity::class)) { StaffDetailViewModelModule(this) }
    scope(TypeQualifier(AllCounterServiceActivity::class)) { AllCounterServiceViewModelDefinition(this) }
    scope(TypeQualifier(StaffTransactionActivity::class)) { StaffTransactionViewModelDefinition(this) }
    scope(TypeQualifier(AddCounterServiceActivity::class)) { AddCounterServiceViewModelDefinition(this) }
    scope(TypeQualifier(CounterTransactionActivity::class)) { CounterTransactionViewModelDefinition(this) }
    scope(TypeQualifier(CueCardActivity::class)) { CueCardViewModelDefinition(this) }
    scope(named("setting_scope")) { settingViewModel() }
    scope(named("service_scope")) { serviceViewModel() }
    scope(TypeQualifier(SuggestionServiceActivity::class)) { suggestionServiceViewModel() }
}
