/*
 * Success outcome of ApiResponse.create, holding the non-null parsed body.
 */
package com.mivovel.counter.supervisor.data.remote

import com.mivovel.counter.supervisor.data.model.ResponseCode

data class ApiSuccessResponse<T: ResponseCode>(val body: T) : ApiResponse<T>()
