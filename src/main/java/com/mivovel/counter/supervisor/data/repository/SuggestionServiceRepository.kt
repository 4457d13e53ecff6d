/*
 * Reads suggestion services and toggles the status of one by its code, sending the token from
 * AppParameter with each ServiceApi call and wrapping replies with ApiResponse.create.
 */
package com.mivovel.counter.supervisor.data.repository

import com.mivovel.counter.supervisor.data.model.ResponseCode
import com.mivovel.counter.supervisor.data.model.SuggestionServiceWrapper
import com.mivovel.counter.supervisor.data.remote.ApiResponse
import com.mivovel.counter.supervisor.data.remote.ServiceApi
import com.mivovel.counter.supervisor.data.request.BaseParameterRequest
import com.mivovel.counter.supervisor.data.request.StatusSuggestionRequest
import com.mivovel.counter.supervisor.data.vo.AppParameter

class SuggestionServiceRepository(private val param: AppParameter, private val service: ServiceApi) {

    /**
     * Only the language goes in the request body, and the token travels as a separate argument.
     */
    suspend fun requestSuggestionService() : ApiResponse<SuggestionServiceWrapper> {
        val response = service.requestSuggestionService(param.token, BaseParameterRequest(param.language))
        return ApiResponse.create(response)
    }


    /**
     * The code and status are packed into StatusSuggestionRequest, and the reply holds only a
     * ResponseCode.
     */
    suspend fun updateStatusSuggestion(code:String, status:Boolean) : ApiResponse<ResponseCode> {
        val response = service.updateStatusSuggestionService(param.token, StatusSuggestionRequest(code, status))
        return ApiResponse.create(response)
    }
}
