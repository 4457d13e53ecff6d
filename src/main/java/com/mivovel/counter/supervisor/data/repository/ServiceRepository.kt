/*
 * Searches the counter service list. The search text, which may be null, goes in the body with the
 * app language, the stored token goes alongside, and ApiResponse.create converts the reply.
 */
package com.mivovel.counter.supervisor.data.repository

import com.mivovel.counter.supervisor.data.model.CounterWrapper
import com.mivovel.counter.supervisor.data.remote.ApiResponse
import com.mivovel.counter.supervisor.data.remote.ServiceApi
import com.mivovel.counter.supervisor.data.request.CounterListRequest
import com.mivovel.counter.supervisor.data.vo.AppParameter
import com.mivovel.counter.supervisor.testing.OpenForTesting

@OpenForTesting
class ServiceRepository(private val apiClient: ServiceApi, private val appParameter: AppParameter) {

    suspend fun requestCounterServiceList(search: String?): ApiResponse<CounterWrapper> {
        val response = apiClient.requestCounterList(
            appParameter.token,
            CounterListRequest(search, appParameter.language)
        )
        return ApiResponse.create(response)
    }
}
