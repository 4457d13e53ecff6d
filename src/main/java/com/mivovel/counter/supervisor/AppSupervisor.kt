/*
 * Application class that sets up process-wide services on start: date-time data, dependency
 * injection, RxJava error logging, the BLE client and its logging, Hawk storage, Restring string
 * replacement and ViewPump inflation interception. It exposes itself and the BLE client through
 * companion properties that are assigned only in onCreate, so nothing may read them before the
 * application is created. It also keeps a list of live BaseActivity screens, which add and remove
 * themselves from their own onCreate and onDestroy, so that clearAllActivity can close every open
 * screen except the authentication one.
 */
package com.mivovel.counter.supervisor

import androidx.multidex.MultiDexApplication
import com.jakewharton.threetenabp.AndroidThreeTen
import com.orhanobut.hawk.Hawk
import com.polidea.rxandroidble2.LogConstants
import com.polidea.rxandroidble2.LogOptions
import com.polidea.rxandroidble2.RxBleClient
import com.mivovel.counter.supervisor.common.BaseActivity
import com.mivovel.counter.supervisor.data.di.networkModule
import com.mivovel.counter.supervisor.data.di.repoModule
import com.mivovel.counter.supervisor.manager.stopPrinterService
import com.mivovel.counter.supervisor.presentation.di.appModule
import com.mivovel.counter.supervisor.presentation.ui.auth.AuthenticationActivity
import com.mivovel.counter.supervisor.util.AppLocaleLocaleProvider
import dev.b3nedikt.restring.Restring
import dev.b3nedikt.reword.RewordInterceptor
import dev.b3nedikt.viewpump.ViewPump
import io.reactivex.plugins.RxJavaPlugins
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber

class AppSupervisor : MultiDexApplication() {

    companion object {
        /**
         * Assigned in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: AppSupervisor
            private set
        lateinit var rxBleClient: RxBleClient
            private set
    }

    /**
     * Insertion-ordered list of open screens; BaseActivity adds itself in onCreate and removes
     * itself in onDestroy.
     */
    private val activityList = mutableListOf<BaseActivity>()

    override fun onCreate() {
        super.onCreate()
        instance = this
        AndroidThreeTen.init(this)

        //start koin module
        startKoin {
            androidContext(this@AppSupervisor)
            modules(listOf(networkModule, repoModule, appModule))
        }

        // Errors that RxJava cannot deliver to any subscriber are logged here instead of reaching
        // the default handler, which rethrows them on the current thread.
        RxJavaPlugins.setErrorHandler { e -> Timber.e(e) }

        // Created before any screen's onResume subscribes to its state changes.
        rxBleClient = RxBleClient.create(this)
        RxBleClient.updateLogOptions(
            LogOptions.Builder()
                .setLogLevel(LogConstants.INFO)
                .setMacAddressLogSetting(LogConstants.MAC_ADDRESS_FULL)
                .setUuidsLogSetting(LogConstants.UUIDS_FULL)
                .setShouldLogAttributeValues(true)
                .build()
        )

        // Hawk must be initialised before any of its get or put calls are made.
        Hawk.init(this).build()

        Restring.init(this)
        // BaseActivity.setLanguage updates this provider's current locale, and Restring reads it
        // when resolving strings.
        Restring.localeProvider = AppLocaleLocaleProvider

        // RewordInterceptor lets views inflated through the ViewPump-wrapped context in
        // BaseActivity receive Restring strings.
        val viewPump = ViewPump.builder()
            .addInterceptor(RewordInterceptor)
            .build()
        ViewPump.init(viewPump)
    }

    override fun onTerminate() {
        Timber.d("onTerminate")
        stopPrinterService(this)
        super.onTerminate()
    }

    fun doForCreate(activity: BaseActivity) {
        activityList.add(activity)
    }

    fun doForFinish(activity: BaseActivity) {
        activityList.remove(activity)
    }

    fun clearAllActivity() {
        // finish does not run onDestroy straight away, so the list is not changed while the loop
        // walks it; any exception is only printed.
        try {
            for (activity in activityList) {
                // Authentication screens stay open, so logout can leave the user on the login
                // screen.
                if (activity !is AuthenticationActivity) {
                    activity.clear()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
