/*
 * Declares a Koin module that tells the dependency container how to build each data repository.
 * Factory definitions give every injection a new instance, the single one is shared app-wide, and
 * scoped ones live only while a matching scope is open. Arguments come from other definitions
 * through get() and from appParameter on the Android context, so Koin must be started with
 * androidContext and with modules that supply the services and clients.
 */
package com.mivovel.counter.supervisor.data.di

import com.mivovel.counter.supervisor.data.remote.ScarletClient
import com.mivovel.counter.supervisor.data.repository.AppointmentRepository
import com.mivovel.counter.supervisor.data.repository.AuthRepository
import com.mivovel.counter.supervisor.data.repository.AuthStatusRepository
import com.mivovel.counter.supervisor.data.repository.CounterServiceRepository
import com.mivovel.counter.supervisor.data.repository.ForgotPasswordRepository
import com.mivovel.counter.supervisor.data.repository.QueueHistoryRepository
import com.mivovel.counter.supervisor.data.repository.QueueRepository
import com.mivovel.counter.supervisor.data.repository.ResetPasswordRepository
import com.mivovel.counter.supervisor.data.repository.ServiceRepository
import com.mivovel.counter.supervisor.data.repository.ServiceTypeRepository
import com.mivovel.counter.supervisor.data.repository.StaffRepository
import com.mivovel.counter.supervisor.data.repository.StatisticRepository
import com.mivovel.counter.supervisor.data.repository.SuggestionServiceRepository
import com.mivovel.counter.supervisor.data.repository.WebSocketRepository
import com.mivovel.counter.supervisor.presentation.ui.suggestion.SuggestionServiceActivity
import com.mivovel.counter.supervisor.util.appParameter
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

val repoModule = module {
    // Created once on first request and then shared by every consumer.
    single { AuthStatusRepository() }
    // A new instance per injection; get() resolves the service by its parameter type and fails at
    // resolution if no module defines it.
    factory { AuthRepository(service = get()) }
    factory {
        // appParameter is called again each time this factory runs.
        StatisticRepository(param = appParameter(androidContext()), service = get())
    }
    factory { ForgotPasswordRepository(service = get()) }
    factory {
        AppointmentRepository(params = appParameter(androidContext()), service = get())
    }
    factory {
        QueueHistoryRepository(apiClient = get(), appParameter = appParameter(androidContext()))
    }
    factory {
        ResetPasswordRepository(apiClient = get(), appParameter = appParameter(androidContext()))
    }
    factory {
        CounterServiceRepository(params = appParameter(androidContext()), service = get())
    }
    // One instance per open scope with this name; resolving it outside such a scope fails.
    scope(named("service_group_scope")) {
        scoped {
            ServiceTypeRepository(service = get(), param = appParameter(androidContext()))
        }
    }

    scope(named("STATISTIC_SCOPE")) {
        scoped {
            // The type is given explicitly because only the client's webSocket property is passed,
            // not the client itself.
            WebSocketRepository(get<ScarletClient>().webSocket)
        }
    }
    factory {
        StaffRepository(param = appParameter(androidContext()), service = get())
    }
    factory {
        QueueRepository(appParameter = appParameter(androidContext()), apiClient = get())
    }
    scope(named("service_scope")) {
        scoped {
            ServiceRepository(
                apiClient = get(),
                appParameter = appParameter(androidContext())
            )
        }
    }
    // The scope is keyed by the activity type, so each scope opened for it holds its own
    // repository.
    scope(named<SuggestionServiceActivity>()) {
        scoped {
            SuggestionServiceRepository(
                param = appParameter(androidContext()),
                service = get()
            )
        }
    }

}
