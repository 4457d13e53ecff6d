/*
 * Turns a Retrofit service interface into a working client for a given base URL, with every built
 * service sharing one OkHttp client.
 */
package com.mivovel.counter.supervisor.data.remote

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class RetrofitBuilder(val client: OkHttpClient) {

    inline fun <reified T> build(baseUrl: String): T {
        // Scalars is registered before Gson, and Retrofit uses the first converter that accepts a
        // type, so String bodies stay raw text instead of being parsed as JSON.
        return Retrofit.Builder()
            .client(client)
            .baseUrl(baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(T::class.java)
    }
}
