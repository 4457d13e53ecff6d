/*
 * Sends login and form-URL requests through ServiceApi without any stored token; only the login
 * reply is wrapped by ApiResponse.create.
 */
package com.mivovel.counter.supervisor.data.repository

import com.mivovel.counter.supervisor.data.model.LoginResponse
import com.mivovel.counter.supervisor.data.remote.ApiResponse
import com.mivovel.counter.supervisor.data.remote.ServiceApi
import com.mivovel.counter.supervisor.data.request.LoginRequest
import com.mivovel.counter.supervisor.testing.OpenForTesting
import retrofit2.Response

@OpenForTesting
class AuthRepository(private val service: ServiceApi) {

    suspend fun requestLogin(loginRequest: LoginRequest): ApiResponse<LoginResponse> {
        val response = service.requestLogin(loginRequest)
        return ApiResponse.create(response)
    }

    /**
     * Returns the raw Retrofit Response, so callers must check its status and body themselves.
     */
    suspend fun requestFormUrl(url: String): Response<String> = service.requestFormUrl(url)

}
