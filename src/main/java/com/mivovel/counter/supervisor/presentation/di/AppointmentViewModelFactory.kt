/*
 * Builds an AppointmentViewModel from a Koin scope, taking the Android application plus the
 * CoroutineContextProvider and AppointmentRepository registered there. The injection parameters
 * are ignored, and each call constructs a new instance.
 */
package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.data.repository.AppointmentRepository
import com.mivovel.counter.supervisor.presentation.ui.appointment.AppointmentViewModel
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AppointmentViewModelFactory : Function2<Scope, DefinitionParameters, AppointmentViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AppointmentViewModel =
        AppointmentViewModel(
            scope.androidApplication(),
            scope.get<CoroutineContextProvider>(),
            scope.get<AppointmentRepository>()
        )
}
