/*
 * Sends a forgot-password request through ServiceApi unchanged, with no token or language added,
 * and returns ApiResponse.create's wrapping of the reply.
 */
package com.mivovel.counter.supervisor.data.repository

import com.mivovel.counter.supervisor.data.model.ResponseCode
import com.mivovel.counter.supervisor.data.remote.ApiResponse
import com.mivovel.counter.supervisor.data.remote.ServiceApi
import com.mivovel.counter.supervisor.data.request.ForgotPasswordRequest
import com.mivovel.counter.supervisor.testing.OpenForTesting

@OpenForTesting
class ForgotPasswordRepository(private val service: ServiceApi) {

    suspend fun forgotPassword(request: ForgotPasswordRequest): ApiResponse<ResponseCode> {
        val response = service.requestForgotPassword(request)
        return ApiResponse.create(response)
    }
}
