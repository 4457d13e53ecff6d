package com.mivovel.counter.supervisor.presentation.di

import android.preference.PreferenceManager
import com.mivovel.counter.supervisor.data.db.AppDatabase
import com.mivovel.counter.supervisor.data.repository.AuthRepository
import com.mivovel.counter.supervisor.data.repository.AuthStatusRepository
import com.mivovel.counter.supervisor.data.repository.CounterServiceRepository
import com.mivovel.counter.supervisor.data.repository.CounterServiceStatusRepository
import com.mivovel.counter.supervisor.data.repository.ProfileRepository
import com.mivovel.counter.supervisor.data.repository.ResetPasswordRepository
import com.mivovel.counter.supervisor.data.repository.ServiceTypeRepository
import com.mivovel.counter.supervisor.data.repository.StaffRepository
import com.mivovel.counter.supervisor.presentation.ui.auth.LoggedInLifecycle
import com.mivovel.counter.supervisor.presentation.ui.counter.all.AllCounterServiceViewModel
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Singles live for the whole app, while scoped entries exist only while a scope with the matching
 * name is open.
 */
val appModule = module {
    // Built once per app, so every caller shares one LoggedInLifecycle.
    single<LoggedInLifecycle>(definition = LoggedInLifecycleFactory)
    // A factory, so every injection gets a new CoroutineContextProvider.
    factory { CoroutineContextProvider() }
    // Uses the application context, so the shared instance holds no activity.
    single { PreferenceManager.getDefaultSharedPreferences(androidApplication()) }
    single { AuthStatusRepository(get(), get()) }

    single {
        AppDatabase.getInstance(androidApplication())
    }

    // AuthRepository resolves only inside a scope opened under this exact name, and lookups
    // elsewhere fail.
    scope(named("authScope")) {
        scoped { AuthRepository(get(), get()) }
    }

    // Profile
    scope(named("profile")) {
        scoped { ProfileRepository(get(), get()) }
    }

    // These are singles, so the staff and staffDetail ViewModels share one StaffRepository.
    single { StaffRepository(get(),get(),get()) }
    single { ServiceTypeRepository(get(),get(),get()) }
    single { CounterServiceRepository(get(),get(),get()) }

    scope(named("counterServiceStatus")) {
        scoped { CounterServiceStatusRepository(get(),get(),get()) }
    }

    single { ResetPasswordRepository(get(),get(),get()) }

    scope(named("resetPassword"), ResetPasswordViewModelModule)

    //Service Type
    scope(named("serviceType"), ServiceTypeViewModelModule)

    //Staff
    scope(named("staff"), StaffViewModelModule)
    scope(named("staffDetail"), StaffDetailViewModelModule)

    //Counter Service
    scope(named("counterService")) {
        viewModel<AllCounterServiceViewModel>(definition = AllCounterServiceViewModelFactory)
    }
}
