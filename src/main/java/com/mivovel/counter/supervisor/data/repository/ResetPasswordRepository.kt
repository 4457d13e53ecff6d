/*
 * Changes the signed-in user's password. The old and new passwords go in the body with the stored
 * token, and ApiResponse.create converts the reply into an ApiResponse result.
 */
package com.mivovel.counter.supervisor.data.repository

import com.mivovel.counter.supervisor.data.model.ChangePasswordResponse
import com.mivovel.counter.supervisor.data.remote.ApiResponse
import com.mivovel.counter.supervisor.data.remote.ServiceApi
import com.mivovel.counter.supervisor.data.request.ChangePasswordRequest
import com.mivovel.counter.supervisor.data.vo.AppParameter
import com.mivovel.counter.supervisor.testing.OpenForTesting

@OpenForTesting
class ResetPasswordRepository(private val appParameter: AppParameter, private val apiClient: ServiceApi) {

    suspend fun requestResetPassword(oldPassword: String, newPassword: String): ApiResponse<ChangePasswordResponse> {
        // No language is sent with this request, unlike the calls in the other repositories.
        val response = apiClient.requestResetPassword(appParameter.token, ChangePasswordRequest(oldPassword, newPassword))
        return ApiResponse.create(response)
    }
}
