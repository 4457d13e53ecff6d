/*
 * Registers the Koin network graph. It holds one shared OkHttp client that logs full bodies and
 * allows 60 seconds to connect and to read, and a single RetrofitBuilder wrapping that client.
 * ScarletClient lives in a named scope, so it exists only while a STATISTIC_SCOPE scope is open.
 */
package com.mivovel.counter.supervisor.data.di

import com.mivovel.counter.supervisor.data.remote.RetrofitBuilder
import com.mivovel.counter.supervisor.data.remote.ScarletClient
import com.mivovel.counter.supervisor.data.remote.ServiceApiBuilder
import com.mivovel.counter.supervisor.util.appParameter
import com.mivovel.counter.supervisor.util.getOkHttpClient

import java.util.concurrent.TimeUnit

import okhttp3.logging.HttpLoggingInterceptor

import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

val networkModule = module {
    single {
        val logging = HttpLoggingInterceptor()
        // BODY level logs headers plus full request and response bodies.
        logging.level = HttpLoggingInterceptor.Level.BODY
        getOkHttpClient()
                .addInterceptor(logging)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
    }
    single {
        RetrofitBuilder(get())
    }

    // As a factory, each injection builds a new ServiceApiBuilder and takes its api, while reusing
    // the singleton RetrofitBuilder.
    factory {
        ServiceApiBuilder(get()).api
    }

    scope(named("STATISTIC_SCOPE")) {
        scoped {
            // Built once per scope instance, with both get() arguments resolved by type from this
            // graph.
            ScarletClient(androidApplication() ,appParameter(androidContext()) ,get(), get())
        }
    }
}
