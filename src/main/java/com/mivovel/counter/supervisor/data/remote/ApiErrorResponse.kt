/*
 * Error outcome of ApiResponse.create, holding the failure's message text.
 */
package com.mivovel.counter.supervisor.data.remote

import com.mivovel.counter.supervisor.data.model.ResponseCode

data class ApiErrorResponse<T: ResponseCode>(val errorMessage: String) : ApiResponse<T>()
