/*
 * Reads and updates counters and the services assigned to them through ServiceApi. Each method
 * builds a request from its arguments plus the language in the shared AppParameter, sends it with
 * params.token, and passes the raw reply to ApiResponse.create, so callers get the wrapped form.
 * Token and language are read on each call, not at construction.
 */
package com.mivovel.counter.supervisor.data.repository

import com.mivovel.counter.supervisor.data.model.CounterDetailWrapper
import com.mivovel.counter.supervisor.data.model.CounterServiceWrapper
import com.mivovel.counter.supervisor.data.model.CounterWrapper
import com.mivovel.counter.supervisor.data.model.ResponseCode
import com.mivovel.counter.supervisor.data.remote.ApiResponse
import com.mivovel.counter.supervisor.data.remote.ServiceApi
import com.mivovel.counter.supervisor.data.request.BaseParameterRequest
import com.mivovel.counter.supervisor.data.request.CounterDetailBaseRequest
import com.mivovel.counter.supervisor.data.request.CounterRequest
import com.mivovel.counter.supervisor.data.request.CounterServiceRequest
import com.mivovel.counter.supervisor.data.request.ServiceCodeRequest
import com.mivovel.counter.supervisor.data.request.ServiceRequest
import com.mivovel.counter.supervisor.data.request.UpdateCounterServiceRequest
import com.mivovel.counter.supervisor.data.vo.AppParameter
import com.mivovel.counter.supervisor.testing.OpenForTesting

@OpenForTesting
class CounterServiceRepository(
    private val params: AppParameter,
    private val service: ServiceApi
) {

    suspend fun requestCounterDetail(counterCode: String): ApiResponse<CounterDetailWrapper> {
        // Language comes first in this constructor, while CounterRequest and CounterServiceRequest
        // below take counterCode first, so keep each constructor's own argument order when
        // editing.
        val response = service.requestCounterDetail(
            params.token,
            CounterDetailBaseRequest(params.language, counterCode)
        )
        return ApiResponse.create(response)
    }

    suspend fun requestDisplayCounter(serviceCode: String): ApiResponse<CounterWrapper> {
        val response = service.requestDisplayCounter(
            params.token,
            ServiceRequest(params.language, serviceCode)
        )
        return ApiResponse.create(response)
    }

    /**
     * Sends only the language in BaseParameterRequest, with no counter or service code.
     */
    suspend fun requestAllCounter(): ApiResponse<CounterWrapper> {
        val response = service.requestAllCounter(
            params.token,
            BaseParameterRequest(params.language)
        )
        return ApiResponse.create(response)
    }

    suspend fun requestOpenCounterService(counterCode: String?): ApiResponse<CounterWrapper> {
        // Calls requestOpenCounterServiceList; a null counterCode is passed through unchecked.
        val response = service.requestOpenCounterServiceList(
            params.token,
            CounterRequest(counterCode, params.language)
        )
        return ApiResponse.create(response)
    }

    suspend fun requestCounterServiceMaster(counterCode: String?): ApiResponse<CounterServiceWrapper> {
        val response = service.requestCounterServiceMaster(
            params.token,
            CounterServiceRequest(counterCode, params.language)
        )
        return ApiResponse.create(response)
    }

    suspend fun updateCounterService(counterCode: String, serviceList: List<ServiceCodeRequest>): ApiResponse<ResponseCode> {
        // Unlike the other requests here, UpdateCounterServiceRequest carries no language;
        // serviceList is sent as given, so an empty list is sent too.
        val response = service.updateCounterService(
            params.token,
            UpdateCounterServiceRequest(counterCode, serviceList)
        )
        return ApiResponse.create(response)
    }
}
