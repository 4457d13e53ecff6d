/*
 * Invalid-token outcome of ApiResponse.create, keeping the body's response code.
 */
package com.mivovel.counter.supervisor.data.remote

import com.mivovel.counter.supervisor.data.model.ResponseCode

class ApiTokenInvalid<T: ResponseCode>(val code: String) : ApiResponse<T>()
