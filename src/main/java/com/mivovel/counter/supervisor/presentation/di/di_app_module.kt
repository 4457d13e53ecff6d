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

/**
 * Each single is created once for the whole app. Each scope block registers its controllers only
 * inside that scope, so they can be resolved only while a matching scope is open.
 */
val appModule = module {
    single { LoggedInLifecycle(get(), get()) }
    single { CoroutineContextProvider() }
    // Named scopes are matched by their exact string. The names here mix upper and lower case, so
    // the code that opens a scope must use the same spelling.
    scope(named("STATISTIC_SCOPE")) { statisticController() }
    scope(named("AUTH_SCOPE")) { authController() }
    scope(named("FORGOT_SCOPE")) { forgotPasswordController() }
    scope(named("COUNTER_SCOPE")) { counterController() }
    scope(named("appointment_scope")) { appointmentController() }
    scope(named("counter_detail_scope")) { counterDetailController() }
    scope(named("queue_history_scope")) { queueHistoryController() }
    scope(named("reset_password_scope")) { resetPasswordController() }
    scope(named("service_group_scope")) { serviceGroupController() }
    scope(named("staff_scope")) { staffController() }
    // These scopes are keyed by the activity class rather than a string, so each one pairs with
    // that activity type's own scope.
    scope(TypeQualifier(StaffDetailActivity::class)) { staffDetailActivityController() }
    scope(TypeQualifier(AllCounterServiceActivity::class)) { allCounterServiceActivityController() }
    scope(TypeQualifier(StaffTransactionActivity::class)) { staffTransactionActivityController() }
    scope(TypeQualifier(AddCounterServiceActivity::class)) { addCounterServiceActivityController() }
    scope(TypeQualifier(CounterTransactionActivity::class)) { counterTransactionActivityController() }
    scope(TypeQualifier(CueCardActivity::class)) { cueCardActivityController() }
    scope(named("setting_scope")) { settingController() }
    scope(named("service_scope")) { serviceController() }
    scope(TypeQualifier(SuggestionServiceActivity::class)) { suggestionServiceActivityController() }
}
