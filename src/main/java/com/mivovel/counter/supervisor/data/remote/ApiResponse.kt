package com.mivovel.counter.supervisor.data.remote

import com.mivovel.counter.supervisor.data.model.ResponseCode
import com.mivovel.counter.supervisor.util.ResponseCodeState
import com.mivovel.counter.supervisor.util.checkResponseType
import retrofit2.Response

@Suppress("unused") // T is used in extending classes
sealed class ApiResponse<T: ResponseCode> {
    companion object {
        /**
         * A null exception message becomes "unknown error", so errorMessage is never null.
         */
        fun <T: ResponseCode> create(error: Throwable): ApiErrorResponse<T> {
            return ApiErrorResponse(error.message ?: "unknown error")
        }

        fun <T: ResponseCode> create(response: Response<T>): ApiResponse<T> {
            return if (response.isSuccessful) {
                val body = response.body()
                // Empty body
                if (body == null || response.code() == 204) {
                    ApiEmptyResponse()
                } else {
                    // A 2xx reply can still carry a failure code in its body, and
                    // checkResponseType sorts it out. Any state not matched here becomes empty.
                    when (val state = body.checkResponseType()) {
                        is ResponseCodeState.Success -> ApiSuccessResponse(body)
                        is ResponseCodeState.InvalidToken -> ApiTokenInvalid(body.code)
                        is ResponseCodeState.Error -> ApiErrorResponse(state.message)
                        else -> ApiEmptyResponse()
                    }
                }
            } else {
                // A non-2xx reply is an error, with its error body as the message, or its status
                // line when the body is empty.
                val message = response.errorBody()?.string()
                ApiErrorResponse(if (message.isNullOrEmpty()) "${response.code()} ${response.message()}" else message)
            }
        }
    }
}
