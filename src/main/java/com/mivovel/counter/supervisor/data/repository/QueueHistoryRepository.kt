/*
 * Fetches the history of one queue number at one counter. The stored token goes with the call, the
 * language and both codes go in the body, and ApiResponse.create turns the raw reply into an
 * ApiResponse result.
 */
package com.mivovel.counter.supervisor.data.repository

import com.mivovel.counter.supervisor.data.model.QueueHistoryWrapper
import com.mivovel.counter.supervisor.data.remote.ApiResponse
import com.mivovel.counter.supervisor.data.remote.ServiceApi
import com.mivovel.counter.supervisor.data.request.QueueHistoryBaseRequest
import com.mivovel.counter.supervisor.data.vo.AppParameter
import com.mivovel.counter.supervisor.testing.OpenForTesting

@OpenForTesting
class QueueHistoryRepository(private val apiClient: ServiceApi, private val appParameter: AppParameter) {

    suspend fun requestQueueHistory(counterCode: String, queueNo: String): ApiResponse<QueueHistoryWrapper> {
        val response = apiClient.requestQueueHistory(
            appParameter.token,
            QueueHistoryBaseRequest(appParameter.language, counterCode, queueNo)
        )
        return ApiResponse.create(response)
    }
}
