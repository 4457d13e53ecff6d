/*
 * Loads the queue service list and submits a new queue, both for the board whose token
 * AppParameter holds. Each call sends the stored token with its body, and ApiResponse.create
 * converts the reply.
 */
package com.mivovel.counter.supervisor.data.repository

import com.mivovel.counter.supervisor.data.model.QueueResponse
import com.mivovel.counter.supervisor.data.model.QueueServiceWrapper
import com.mivovel.counter.supervisor.data.remote.ApiResponse
import com.mivovel.counter.supervisor.data.remote.ServiceApi
import com.mivovel.counter.supervisor.data.request.QueueServiceRequest
import com.mivovel.counter.supervisor.data.request.SubmitBody
import com.mivovel.counter.supervisor.data.vo.AppParameter
import com.mivovel.counter.supervisor.testing.OpenForTesting

@OpenForTesting
class QueueRepository(private val appParameter: AppParameter, private val apiClient: ServiceApi) {

    suspend fun requestQueueServiceList(): ApiResponse<QueueServiceWrapper> {
        val response = apiClient.requestQueueServiceList(
            appParameter.token,
            QueueServiceRequest(appParameter.boardToken, appParameter.language)
        )
        return ApiResponse.create(response)
    }

    /**
     * langCode comes from the caller rather than from appParameter.language, so a queue can be
     * issued in a language other than the app's. dataValue may be null.
     */
    suspend fun submitQueue(langCode: String, dataValue: String?, serviceCode: String): ApiResponse<QueueResponse> {
        val response = apiClient.submitQueue(
            appParameter.token,
            SubmitBody(appParameter.boardToken, dataValue, serviceCode, langCode)
        )
        return ApiResponse.create(response)
    }
}
