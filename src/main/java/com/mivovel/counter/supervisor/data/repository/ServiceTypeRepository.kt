/*
 * Fetches the list of service types and switches one service type on or off through the remote
 * ServiceApi, turning each raw reply into an ApiResponse with ApiResponse.create. Both calls read
 * the token from the shared AppParameter, so it must be set before either runs, and the list
 * request also sends the language.
 */
package com.mivovel.counter.supervisor.data.repository

import com.mivovel.counter.supervisor.data.model.ResponseCode
import com.mivovel.counter.supervisor.data.model.ServiceTypeWrapper
import com.mivovel.counter.supervisor.data.remote.ApiResponse
import com.mivovel.counter.supervisor.data.remote.ServiceApi
import com.mivovel.counter.supervisor.data.request.BaseParameterRequest
import com.mivovel.counter.supervisor.data.request.UpdateServiceTypeRequest
import com.mivovel.counter.supervisor.data.vo.AppParameter
import com.mivovel.counter.supervisor.testing.OpenForTesting

@OpenForTesting
class ServiceTypeRepository(private val param: AppParameter, private val service: ServiceApi) {

    suspend fun requestServiceType(): ApiResponse<ServiceTypeWrapper> {
        val response = service.requestServiceType(
            param.token,
            BaseParameterRequest(param.language))
        return ApiResponse.create(response)
    }

    /**
     * Sends the service code with the boolean status, and the reply carries only a ResponseCode.
     */
    suspend fun updateServiceTypeStatus(serviceCode:String, status:Boolean): ApiResponse<ResponseCode> {
        val response = service.requestUpdateServiceTypeStatus(
            param.token,
            UpdateServiceTypeRequest(serviceCode, status)
        )
        return ApiResponse.create(response)
    }
}
