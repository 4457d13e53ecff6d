/*
 * Lazily builds the one ServiceApi this class exposes, reusing RetrofitBuilder's OkHttp client but
 * configuring Retrofit here directly.
 */
package com.mivovel.counter.supervisor.data.remote

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class ServiceApiBuilder(private val retrofitBuilder: RetrofitBuilder) {

    /**
     * Keeps the trailing slash, because Retrofit rejects a base URL without one.
     */
    private var baseUrl: String = "https://api.supervisor.example/"

    val api: ServiceApi by lazy {
        // Uses the same converter order as RetrofitBuilder.build, with scalars before Gson.
        Retrofit.Builder()
            .client(retrofitBuilder.client)
            .baseUrl(baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ServiceApi::class.java)
    }
}
