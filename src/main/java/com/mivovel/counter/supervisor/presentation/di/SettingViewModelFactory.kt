/*
 * Builds a SettingViewModel from the resolving Koin scope: the Android application, the
 * CoroutineContextProvider, the ServiceApi, and a value that appParameter derives from the Android
 * context. Unlike the other arguments, the appParameter value is not fetched from the scope; it is
 * recomputed on every call. The definition parameters go unread.
 */
package com.mivovel.counter.supervisor.presentation.di

import com.mivovel.counter.supervisor.data.remote.ServiceApi
import com.mivovel.counter.supervisor.presentation.ui.setting.SettingViewModel
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import com.mivovel.counter.supervisor.util.appParameter
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SettingViewModelFactory : ((Scope, DefinitionParameters) -> SettingViewModel) {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SettingViewModel {
        return  SettingViewModel(
            scope.androidApplication(),
            scope.get(CoroutineContextProvider::class, null, null),
            appParameter(scope.androidContext()),
            scope.get(ServiceApi::class, null, null)
        )
    }
}
