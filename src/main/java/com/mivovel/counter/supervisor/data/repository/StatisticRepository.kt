/*
 * Loads the service list for display by calling ServiceApi with the token and language from
 * AppParameter and wrapping the raw reply through ApiResponse.create.
 */
package com.mivovel.counter.supervisor.data.repository

import com.mivovel.counter.supervisor.data.model.ServiceDisplayWrapper
import com.mivovel.counter.supervisor.data.remote.ApiResponse
import com.mivovel.counter.supervisor.data.remote.ServiceApi
import com.mivovel.counter.supervisor.data.request.BaseParameterRequest
import com.mivovel.counter.supervisor.data.vo.AppParameter
import com.mivovel.counter.supervisor.testing.OpenForTesting

@OpenForTesting
class StatisticRepository(private val param: AppParameter, private val service: ServiceApi) {

    /**
     * Each call makes a new network request, and nothing is cached here.
     */
    suspend fun loadDataServiceList(): ApiResponse<ServiceDisplayWrapper> {
        val response = service.requestServiceList(
            param.token,
            BaseParameterRequest(param.language))
        return ApiResponse.create(response)
    }
}
